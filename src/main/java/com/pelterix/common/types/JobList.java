package com.pelterix.common.types;

import java.util.ArrayList;

/**
 * Response holding the job records; jobs stays null unless assigned.
 */
public class JobList extends BaseResponse {
    @j7.c_2("a")
    public ArrayList<JobRecord> jobs;
}
