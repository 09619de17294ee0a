package com.pelterix.common.types;

/**
 * Query options for a record search. The has methods treat a null string and an empty string
 * alike, and hasLimit counts only a positive maxResults.
 */
public class SearchCriteria {
    public String firstName;
    public String lastName;
    public String zip;
    public String city;
    public String keyword;
    /**
     * The default of -1, and also 0, make hasLimit false.
     */
    public int maxResults = -1;
    public int offset = -1;
    public boolean sortDescending = false;
    public boolean includeAll = true;

    public boolean hasLimit() {
        return maxResults > 0;
    }

    public boolean hasFirstName() {
        return firstName != null && !firstName.isEmpty();
    }

    public boolean hasCity() {
        return city != null && !city.isEmpty();
    }

    public boolean hasLastName() {
        return lastName != null && !lastName.isEmpty();
    }

    public boolean hasKeyword() {
        return keyword != null && !keyword.isEmpty();
    }
}
