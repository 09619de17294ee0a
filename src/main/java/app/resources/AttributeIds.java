/*
 * Holds fixed tables of int arrays, plus named positions into some of them, and fills them all in
 * once in the single static initializer when the class is first initialized. Each STYLEABLE_n
 * field is an array of int values. Each STYLEABLE_n_INDEX_k field holds the number k, so
 * STYLEABLE_n[STYLEABLE_n_INDEX_k] reads the entry at that position of the matching array. The
 * class declares no methods, so callers read the fields directly. Every index value shown is below
 * its array's length. An array and its index fields must be edited together, because inserting or
 * removing an entry shifts every later position.
 */
package app.resources;

/**
 * Styleable attribute arrays, each followed by the indexes of attributes within that array.
 */
public final class AttributeIds
{
	/**
	 * Every field here is a blank final. Java therefore requires the static block below to assign
	 * each one exactly once. A declaration with no assignment, or an assignment made twice, fails
	 * to compile.
	 */
	public static final int[] STYLEABLE_1;
	public static final int[] STYLEABLE_2;
	public static final int[] STYLEABLE_3;
	/**
	 * STYLEABLE_4 is one of two arrays here, with STYLEABLE_14, that the static block sets to zero
	 * length. Reading any position of it throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] STYLEABLE_4;
	public static final int[] STYLEABLE_5;
	public static final int[] STYLEABLE_6;
	public static final int[] STYLEABLE_7;
	public static final int[] STYLEABLE_8;
	public static final int[] STYLEABLE_9;
	public static final int[] STYLEABLE_10;
	/**
	 * STYLEABLE_11 is the first array that is followed by named positions. Each
	 * STYLEABLE_11_INDEX_k declared below it selects one of its nine entries.
	 */
	public static final int[] STYLEABLE_11;
	/**
	 * Holds 0. Because it is assigned in the static block and not by an initializer on this line,
	 * it is not a compile-time constant. It cannot be used as a switch case label, and code that
	 * reads it fetches it when it runs instead of having the number copied in.
	 */
	public static final int STYLEABLE_11_INDEX_0;
	public static final int STYLEABLE_11_INDEX_1;
	public static final int STYLEABLE_11_INDEX_2;
	public static final int STYLEABLE_11_INDEX_3;
	public static final int STYLEABLE_11_INDEX_4;
	public static final int STYLEABLE_11_INDEX_5;
	public static final int STYLEABLE_11_INDEX_6;
	public static final int STYLEABLE_11_INDEX_7;
	/**
	 * Holds 8, the last slot of the nine-entry STYLEABLE_11. With indexes 0 to 8 all declared,
	 * every position of that array has a name.
	 */
	public static final int STYLEABLE_11_INDEX_8;
	/**
	 * STYLEABLE_12 has four entries but no index fields, so its positions 0 to 3 have no names in
	 * this class.
	 */
	public static final int[] STYLEABLE_12;
	public static final int[] STYLEABLE_13;
	/**
	 * Positions 0, 1 and 2 cover all three entries of STYLEABLE_13, which hold the consecutive
	 * values 2130969325 to 2130969327.
	 */
	public static final int STYLEABLE_13_INDEX_0;
	public static final int STYLEABLE_13_INDEX_1;
	public static final int STYLEABLE_13_INDEX_2;
	public static final int[] STYLEABLE_14;
	public static final int[] STYLEABLE_15;
	public static final int[] STYLEABLE_16;
	public static final int[] STYLEABLE_17;
	public static final int[] STYLEABLE_18;
	public static final int[] STYLEABLE_19;
	public static final int[] STYLEABLE_20;
	/**
	 * STYLEABLE_20 has twelve entries, and the twelve index fields from 0 to 11 name each of them
	 * without gaps.
	 */
	public static final int STYLEABLE_20_INDEX_0;
	public static final int STYLEABLE_20_INDEX_1;
	public static final int STYLEABLE_20_INDEX_2;
	public static final int STYLEABLE_20_INDEX_3;
	public static final int STYLEABLE_20_INDEX_4;
	public static final int STYLEABLE_20_INDEX_5;
	public static final int STYLEABLE_20_INDEX_6;
	public static final int STYLEABLE_20_INDEX_7;
	public static final int STYLEABLE_20_INDEX_8;
	public static final int STYLEABLE_20_INDEX_9;
	public static final int STYLEABLE_20_INDEX_10;
	public static final int STYLEABLE_20_INDEX_11;
	public static final int[] STYLEABLE_21;
	public static final int[] STYLEABLE_22;
	public static final int[] STYLEABLE_23;
	public static final int[] STYLEABLE_24;
	/**
	 * The index fields of STYLEABLE_24 run from 0 to 21 and then 23. They cover 23 of its 24
	 * positions.
	 */
	public static final int STYLEABLE_24_INDEX_0;
	public static final int STYLEABLE_24_INDEX_1;
	public static final int STYLEABLE_24_INDEX_2;
	public static final int STYLEABLE_24_INDEX_3;
	public static final int STYLEABLE_24_INDEX_4;
	public static final int STYLEABLE_24_INDEX_5;
	public static final int STYLEABLE_24_INDEX_6;
	public static final int STYLEABLE_24_INDEX_7;
	public static final int STYLEABLE_24_INDEX_8;
	public static final int STYLEABLE_24_INDEX_9;
	public static final int STYLEABLE_24_INDEX_10;
	public static final int STYLEABLE_24_INDEX_11;
	public static final int STYLEABLE_24_INDEX_12;
	public static final int STYLEABLE_24_INDEX_13;
	public static final int STYLEABLE_24_INDEX_14;
	public static final int STYLEABLE_24_INDEX_15;
	public static final int STYLEABLE_24_INDEX_16;
	public static final int STYLEABLE_24_INDEX_17;
	public static final int STYLEABLE_24_INDEX_18;
	public static final int STYLEABLE_24_INDEX_19;
	public static final int STYLEABLE_24_INDEX_20;
	public static final int STYLEABLE_24_INDEX_21;
	/**
	 * Jumps from 21 to 23. Position 22 of STYLEABLE_24, which holds 2130969629, has no named
	 * constant here. INDEX_23 reaches the last entry, 2130969633.
	 */
	public static final int STYLEABLE_24_INDEX_23;
	public static final int[] STYLEABLE_25;
	public static final int[] STYLEABLE_26;
	public static final int[] STYLEABLE_27;
	/**
	 * The only named position of the thirteen-entry STYLEABLE_27. Its value 3 selects 2130968747,
	 * the fourth entry, because positions 0 and 1 hold the two small values 16843071 and 16843072.
	 */
	public static final int STYLEABLE_27_INDEX_3;
	public static final int[] STYLEABLE_28;
	public static final int[] STYLEABLE_29;
	/**
	 * STYLEABLE_29 has 42 entries, and its index fields name 41 of them.
	 */
	public static final int STYLEABLE_29_INDEX_0;
	public static final int STYLEABLE_29_INDEX_1;
	public static final int STYLEABLE_29_INDEX_2;
	public static final int STYLEABLE_29_INDEX_3;
	public static final int STYLEABLE_29_INDEX_4;
	public static final int STYLEABLE_29_INDEX_5;
	public static final int STYLEABLE_29_INDEX_6;
	public static final int STYLEABLE_29_INDEX_7;
	public static final int STYLEABLE_29_INDEX_8;
	public static final int STYLEABLE_29_INDEX_9;
	public static final int STYLEABLE_29_INDEX_10;
	public static final int STYLEABLE_29_INDEX_11;
	public static final int STYLEABLE_29_INDEX_12;
	public static final int STYLEABLE_29_INDEX_13;
	public static final int STYLEABLE_29_INDEX_14;
	public static final int STYLEABLE_29_INDEX_15;
	public static final int STYLEABLE_29_INDEX_16;
	public static final int STYLEABLE_29_INDEX_17;
	public static final int STYLEABLE_29_INDEX_18;
	public static final int STYLEABLE_29_INDEX_19;
	public static final int STYLEABLE_29_INDEX_20;
	public static final int STYLEABLE_29_INDEX_21;
	public static final int STYLEABLE_29_INDEX_22;
	public static final int STYLEABLE_29_INDEX_23;
	public static final int STYLEABLE_29_INDEX_24;
	public static final int STYLEABLE_29_INDEX_25;
	public static final int STYLEABLE_29_INDEX_26;
	public static final int STYLEABLE_29_INDEX_27;
	public static final int STYLEABLE_29_INDEX_28;
	public static final int STYLEABLE_29_INDEX_29;
	public static final int STYLEABLE_29_INDEX_30;
	public static final int STYLEABLE_29_INDEX_31;
	public static final int STYLEABLE_29_INDEX_32;
	public static final int STYLEABLE_29_INDEX_33;
	public static final int STYLEABLE_29_INDEX_34;
	public static final int STYLEABLE_29_INDEX_35;
	public static final int STYLEABLE_29_INDEX_36;
	public static final int STYLEABLE_29_INDEX_37;
	/**
	 * Skips 38. Of positions 0 to 41 of STYLEABLE_29, only 38, which holds 2130969629, has no
	 * constant. INDEX_39 selects 2130969639 and INDEX_41 selects 2130969813, the final entry.
	 */
	public static final int STYLEABLE_29_INDEX_39;
	public static final int STYLEABLE_29_INDEX_40;
	public static final int STYLEABLE_29_INDEX_41;
	public static final int[] STYLEABLE_30;
	public static final int[] STYLEABLE_31;
	public static final int[] STYLEABLE_32;
	/**
	 * The two index fields of STYLEABLE_32 cover both of its entries, 2130968818 and 2130968821.
	 */
	public static final int STYLEABLE_32_INDEX_0;
	public static final int STYLEABLE_32_INDEX_1;
	public static final int[] STYLEABLE_33;
	/**
	 * STYLEABLE_33 has three entries, and INDEX_1 picks 2130969395, the same value that
	 * STYLEABLE_107 holds alone at position 0.
	 */
	public static final int STYLEABLE_33_INDEX_0;
	public static final int STYLEABLE_33_INDEX_1;
	public static final int STYLEABLE_33_INDEX_2;
	public static final int[] STYLEABLE_34;
	public static final int[] STYLEABLE_35;
	public static final int[] STYLEABLE_36;
	public static final int[] STYLEABLE_37;
	public static final int[] STYLEABLE_38;
	public static final int[] STYLEABLE_39;
	public static final int[] STYLEABLE_40;
	public static final int[] STYLEABLE_41;
	public static final int[] STYLEABLE_42;
	public static final int[] STYLEABLE_43;
	public static final int[] STYLEABLE_44;
	public static final int[] STYLEABLE_45;
	public static final int[] STYLEABLE_46;
	public static final int[] STYLEABLE_47;
	public static final int[] STYLEABLE_48;
	/**
	 * STYLEABLE_48_INDEX_0 selects 2130968686. That is also the single entry of STYLEABLE_50, so
	 * STYLEABLE_48[STYLEABLE_48_INDEX_0] equals STYLEABLE_50[STYLEABLE_50_INDEX_0].
	 */
	public static final int STYLEABLE_48_INDEX_0;
	public static final int STYLEABLE_48_INDEX_1;
	public static final int[] STYLEABLE_49;
	/**
	 * STYLEABLE_49 has 17 entries. Its index fields run from 0 to 12 and then 15 and 16.
	 */
	public static final int STYLEABLE_49_INDEX_0;
	public static final int STYLEABLE_49_INDEX_1;
	public static final int STYLEABLE_49_INDEX_2;
	public static final int STYLEABLE_49_INDEX_3;
	public static final int STYLEABLE_49_INDEX_4;
	public static final int STYLEABLE_49_INDEX_5;
	public static final int STYLEABLE_49_INDEX_6;
	public static final int STYLEABLE_49_INDEX_7;
	public static final int STYLEABLE_49_INDEX_8;
	public static final int STYLEABLE_49_INDEX_9;
	public static final int STYLEABLE_49_INDEX_10;
	public static final int STYLEABLE_49_INDEX_11;
	public static final int STYLEABLE_49_INDEX_12;
	/**
	 * After 12 comes 15. Positions 13 and 14 of STYLEABLE_49, holding 2130969621 and 2130969629,
	 * have no constants. INDEX_15 picks 2130969639 and INDEX_16 picks 2130969905, the last entry.
	 */
	public static final int STYLEABLE_49_INDEX_15;
	public static final int STYLEABLE_49_INDEX_16;
	public static final int[] STYLEABLE_50;
	/**
	 * STYLEABLE_50 has one entry, so 0 is its only valid position.
	 */
	public static final int STYLEABLE_50_INDEX_0;
	public static final int[] STYLEABLE_51;
	public static final int[] STYLEABLE_52;
	public static final int[] STYLEABLE_53;
	public static final int[] STYLEABLE_54;
	/**
	 * The three index fields of STYLEABLE_54 name every entry. Position 2 holds 2130969135, after
	 * two entries in the 16843000 range.
	 */
	public static final int STYLEABLE_54_INDEX_0;
	public static final int STYLEABLE_54_INDEX_1;
	public static final int STYLEABLE_54_INDEX_2;
	public static final int[] STYLEABLE_55;
	public static final int[] STYLEABLE_56;
	public static final int[] STYLEABLE_57;
	public static final int[] STYLEABLE_58;
	public static final int[] STYLEABLE_59;
	public static final int[] STYLEABLE_60;
	public static final int[] STYLEABLE_61;
	public static final int[] STYLEABLE_62;
	public static final int[] STYLEABLE_63;
	public static final int[] STYLEABLE_64;
	public static final int[] STYLEABLE_65;
	public static final int[] STYLEABLE_66;
	public static final int[] STYLEABLE_67;
	public static final int[] STYLEABLE_68;
	public static final int[] STYLEABLE_69;
	public static final int[] STYLEABLE_70;
	public static final int[] STYLEABLE_71;
	/**
	 * STYLEABLE_71 holds the four consecutive values 2130968665 to 2130968668, and indexes 0 to 3
	 * name them in that order.
	 */
	public static final int STYLEABLE_71_INDEX_0;
	public static final int STYLEABLE_71_INDEX_1;
	public static final int STYLEABLE_71_INDEX_2;
	public static final int STYLEABLE_71_INDEX_3;
	public static final int[] STYLEABLE_72;
	public static final int[] STYLEABLE_73;
	/**
	 * STYLEABLE_73 has six entries. INDEX_0 and INDEX_1 reach 16843296 and 16843916, and INDEX_2
	 * to INDEX_5 reach 2130969647 to 2130969650.
	 */
	public static final int STYLEABLE_73_INDEX_0;
	public static final int STYLEABLE_73_INDEX_1;
	public static final int STYLEABLE_73_INDEX_2;
	public static final int STYLEABLE_73_INDEX_3;
	public static final int STYLEABLE_73_INDEX_4;
	public static final int STYLEABLE_73_INDEX_5;
	public static final int[] STYLEABLE_74;
	/**
	 * STYLEABLE_74 has 22 entries. Its index fields cover positions 0 to 16 and 19 to 21.
	 */
	public static final int STYLEABLE_74_INDEX_0;
	public static final int STYLEABLE_74_INDEX_1;
	public static final int STYLEABLE_74_INDEX_2;
	public static final int STYLEABLE_74_INDEX_3;
	public static final int STYLEABLE_74_INDEX_4;
	public static final int STYLEABLE_74_INDEX_5;
	public static final int STYLEABLE_74_INDEX_6;
	public static final int STYLEABLE_74_INDEX_7;
	public static final int STYLEABLE_74_INDEX_8;
	public static final int STYLEABLE_74_INDEX_9;
	public static final int STYLEABLE_74_INDEX_10;
	public static final int STYLEABLE_74_INDEX_11;
	public static final int STYLEABLE_74_INDEX_12;
	public static final int STYLEABLE_74_INDEX_13;
	public static final int STYLEABLE_74_INDEX_14;
	public static final int STYLEABLE_74_INDEX_15;
	public static final int STYLEABLE_74_INDEX_16;
	/**
	 * Follows INDEX_16. Positions 17 and 18 of STYLEABLE_74, holding 2130969621 and 2130969629,
	 * have no names. INDEX_19 selects 2130969696 and INDEX_21 selects 2130969858.
	 */
	public static final int STYLEABLE_74_INDEX_19;
	public static final int STYLEABLE_74_INDEX_20;
	public static final int STYLEABLE_74_INDEX_21;
	public static final int[] STYLEABLE_75;
	/**
	 * STYLEABLE_75 has four entries, all named. Positions 2 and 3 hold 2130969618 and 2130969653,
	 * which also appear in STYLEABLE_30.
	 */
	public static final int STYLEABLE_75_INDEX_0;
	public static final int STYLEABLE_75_INDEX_1;
	public static final int STYLEABLE_75_INDEX_2;
	public static final int STYLEABLE_75_INDEX_3;
	public static final int[] STYLEABLE_76;
	/**
	 * The index fields of STYLEABLE_76 start at 1, not 0. Position 0 (16843277) and position 5
	 * (2130969500) of its ten entries have no constants. INDEX_1 selects 2130968952.
	 */
	public static final int STYLEABLE_76_INDEX_1;
	public static final int STYLEABLE_76_INDEX_2;
	public static final int STYLEABLE_76_INDEX_3;
	public static final int STYLEABLE_76_INDEX_4;
	public static final int STYLEABLE_76_INDEX_6;
	public static final int STYLEABLE_76_INDEX_7;
	public static final int STYLEABLE_76_INDEX_8;
	public static final int STYLEABLE_76_INDEX_9;
	public static final int[] STYLEABLE_77;
	/**
	 * STYLEABLE_77 has ten entries, all named. Positions 0 to 3 hold 16843191 to 16843194, the
	 * same run found at positions 1 to 4 of STYLEABLE_74.
	 */
	public static final int STYLEABLE_77_INDEX_0;
	public static final int STYLEABLE_77_INDEX_1;
	public static final int STYLEABLE_77_INDEX_2;
	public static final int STYLEABLE_77_INDEX_3;
	public static final int STYLEABLE_77_INDEX_4;
	public static final int STYLEABLE_77_INDEX_5;
	public static final int STYLEABLE_77_INDEX_6;
	public static final int STYLEABLE_77_INDEX_7;
	public static final int STYLEABLE_77_INDEX_8;
	public static final int STYLEABLE_77_INDEX_9;
	public static final int[] STYLEABLE_78;
	/**
	 * STYLEABLE_78 has 13 entries. Its index fields name positions 0 to 7, 11 and 12.
	 */
	public static final int STYLEABLE_78_INDEX_0;
	public static final int STYLEABLE_78_INDEX_1;
	public static final int STYLEABLE_78_INDEX_2;
	public static final int STYLEABLE_78_INDEX_3;
	public static final int STYLEABLE_78_INDEX_4;
	public static final int STYLEABLE_78_INDEX_5;
	public static final int STYLEABLE_78_INDEX_6;
	public static final int STYLEABLE_78_INDEX_7;
	/**
	 * Positions 8, 9 and 10 of STYLEABLE_78 (2130969621, 2130969629, 2130969687) are skipped.
	 * INDEX_11 and INDEX_12 select 2130969696 and 2130969697.
	 */
	public static final int STYLEABLE_78_INDEX_11;
	public static final int STYLEABLE_78_INDEX_12;
	public static final int[] STYLEABLE_79;
	/**
	 * STYLEABLE_79 has eleven entries. Every position except 5 has an index field here.
	 */
	public static final int STYLEABLE_79_INDEX_0;
	public static final int STYLEABLE_79_INDEX_1;
	public static final int STYLEABLE_79_INDEX_2;
	public static final int STYLEABLE_79_INDEX_3;
	public static final int STYLEABLE_79_INDEX_4;
	/**
	 * Follows INDEX_4. Position 5 of STYLEABLE_79, which holds 2130968736, has no name. INDEX_6
	 * selects 2130968764, and INDEX_10 selects 2130969907.
	 */
	public static final int STYLEABLE_79_INDEX_6;
	public static final int STYLEABLE_79_INDEX_7;
	public static final int STYLEABLE_79_INDEX_8;
	public static final int STYLEABLE_79_INDEX_9;
	public static final int STYLEABLE_79_INDEX_10;
	public static final int[] STYLEABLE_80;
	public static final int[] STYLEABLE_81;
	public static final int[] STYLEABLE_82;
	/**
	 * STYLEABLE_82 holds 2130968736 and 2130969907. STYLEABLE_79 holds the same two values at
	 * positions 5 and 10, so the same value sits at different positions in different arrays.
	 */
	public static final int STYLEABLE_82_INDEX_0;
	public static final int STYLEABLE_82_INDEX_1;
	public static final int[] STYLEABLE_83;
	/**
	 * STYLEABLE_83 holds the pair 2130969621 and 2130969629. The same pair sits side by side in
	 * several larger arrays here, for example at positions 8 and 9 of STYLEABLE_120.
	 */
	public static final int STYLEABLE_83_INDEX_0;
	public static final int STYLEABLE_83_INDEX_1;
	public static final int[] STYLEABLE_84;
	public static final int[] STYLEABLE_85;
	/**
	 * STYLEABLE_85 and STYLEABLE_86 differ only at position 0: 16843958 here and 16842804 there.
	 * Their INDEX_1 and INDEX_2 select equal values.
	 */
	public static final int STYLEABLE_85_INDEX_0;
	public static final int STYLEABLE_85_INDEX_1;
	public static final int STYLEABLE_85_INDEX_2;
	public static final int[] STYLEABLE_86;
	public static final int STYLEABLE_86_INDEX_0;
	public static final int STYLEABLE_86_INDEX_1;
	public static final int STYLEABLE_86_INDEX_2;
	public static final int[] STYLEABLE_87;
	public static final int[] STYLEABLE_88;
	/**
	 * STYLEABLE_88 has five entries, all named. For example, INDEX_3 selects 2130969705.
	 */
	public static final int STYLEABLE_88_INDEX_0;
	public static final int STYLEABLE_88_INDEX_1;
	public static final int STYLEABLE_88_INDEX_2;
	public static final int STYLEABLE_88_INDEX_3;
	public static final int STYLEABLE_88_INDEX_4;
	public static final int[] STYLEABLE_89;
	public static final int[] STYLEABLE_90;
	public static final int[] STYLEABLE_91;
	public static final int[] STYLEABLE_92;
	public static final int[] STYLEABLE_93;
	public static final int[] STYLEABLE_94;
	public static final int[] STYLEABLE_95;
	public static final int[] STYLEABLE_96;
	public static final int[] STYLEABLE_97;
	public static final int[] STYLEABLE_98;
	public static final int[] STYLEABLE_99;
	public static final int[] STYLEABLE_100;
	public static final int[] STYLEABLE_101;
	/**
	 * STYLEABLE_101 has 35 entries. Its index fields cover positions 0 to 27 and 30 to 34.
	 */
	public static final int STYLEABLE_101_INDEX_0;
	public static final int STYLEABLE_101_INDEX_1;
	public static final int STYLEABLE_101_INDEX_2;
	public static final int STYLEABLE_101_INDEX_3;
	public static final int STYLEABLE_101_INDEX_4;
	public static final int STYLEABLE_101_INDEX_5;
	public static final int STYLEABLE_101_INDEX_6;
	public static final int STYLEABLE_101_INDEX_7;
	public static final int STYLEABLE_101_INDEX_8;
	public static final int STYLEABLE_101_INDEX_9;
	public static final int STYLEABLE_101_INDEX_10;
	public static final int STYLEABLE_101_INDEX_11;
	public static final int STYLEABLE_101_INDEX_12;
	public static final int STYLEABLE_101_INDEX_13;
	public static final int STYLEABLE_101_INDEX_14;
	public static final int STYLEABLE_101_INDEX_15;
	public static final int STYLEABLE_101_INDEX_16;
	public static final int STYLEABLE_101_INDEX_17;
	public static final int STYLEABLE_101_INDEX_18;
	public static final int STYLEABLE_101_INDEX_19;
	public static final int STYLEABLE_101_INDEX_20;
	public static final int STYLEABLE_101_INDEX_21;
	public static final int STYLEABLE_101_INDEX_22;
	public static final int STYLEABLE_101_INDEX_23;
	public static final int STYLEABLE_101_INDEX_24;
	public static final int STYLEABLE_101_INDEX_25;
	public static final int STYLEABLE_101_INDEX_26;
	public static final int STYLEABLE_101_INDEX_27;
	/**
	 * Jumps from 27 to 30. Positions 28 and 29 of STYLEABLE_101, holding 2130969621 and
	 * 2130969629, have no names. INDEX_30 selects 2130969699 and INDEX_34 selects 2130969867.
	 */
	public static final int STYLEABLE_101_INDEX_30;
	public static final int STYLEABLE_101_INDEX_31;
	public static final int STYLEABLE_101_INDEX_32;
	public static final int STYLEABLE_101_INDEX_33;
	public static final int STYLEABLE_101_INDEX_34;
	public static final int[] STYLEABLE_102;
	public static final int[] STYLEABLE_103;
	public static final int[] STYLEABLE_104;
	public static final int[] STYLEABLE_105;
	public static final int[] STYLEABLE_106;
	public static final int[] STYLEABLE_107;
	/**
	 * STYLEABLE_107 has one entry, 2130969395, so INDEX_0 is its only valid position.
	 */
	public static final int STYLEABLE_107_INDEX_0;
	public static final int[] STYLEABLE_108;
	public static final int[] STYLEABLE_109;
	public static final int[] STYLEABLE_110;
	public static final int[] STYLEABLE_111;
	/**
	 * STYLEABLE_111 has a single entry, 2130969201, and INDEX_0 names it.
	 */
	public static final int STYLEABLE_111_INDEX_0;
	public static final int[] STYLEABLE_112;
	/**
	 * STYLEABLE_112 has a single entry, 2130968693, and INDEX_0 names it.
	 */
	public static final int STYLEABLE_112_INDEX_0;
	public static final int[] STYLEABLE_113;
	public static final int[] STYLEABLE_114;
	public static final int[] STYLEABLE_115;
	/**
	 * STYLEABLE_115 has ten entries, all named. Its values are not consecutive: 2130968922 is
	 * missing between 2130968921 (INDEX_4) and 2130968923 (INDEX_5).
	 */
	public static final int STYLEABLE_115_INDEX_0;
	public static final int STYLEABLE_115_INDEX_1;
	public static final int STYLEABLE_115_INDEX_2;
	public static final int STYLEABLE_115_INDEX_3;
	public static final int STYLEABLE_115_INDEX_4;
	public static final int STYLEABLE_115_INDEX_5;
	public static final int STYLEABLE_115_INDEX_6;
	public static final int STYLEABLE_115_INDEX_7;
	public static final int STYLEABLE_115_INDEX_8;
	public static final int STYLEABLE_115_INDEX_9;
	public static final int[] STYLEABLE_116;
	public static final int[] STYLEABLE_117;
	/**
	 * The index fields of STYLEABLE_117 start at 2 and end at 6. Positions 0, 1 and 7 of its eight
	 * entries (16843039, 16843040, 2130969629) have no names. INDEX_2 selects 16843840.
	 */
	public static final int STYLEABLE_117_INDEX_2;
	public static final int STYLEABLE_117_INDEX_3;
	public static final int STYLEABLE_117_INDEX_4;
	public static final int STYLEABLE_117_INDEX_5;
	public static final int STYLEABLE_117_INDEX_6;
	public static final int[] STYLEABLE_118;
	/**
	 * STYLEABLE_118 has 23 entries. Its index fields cover every position except 1.
	 */
	public static final int STYLEABLE_118_INDEX_0;
	/**
	 * Follows INDEX_0. Position 1 of STYLEABLE_118, which holds 16842788, has no name. INDEX_2
	 * selects 16843078, and INDEX_22 selects 2130969879.
	 */
	public static final int STYLEABLE_118_INDEX_2;
	public static final int STYLEABLE_118_INDEX_3;
	public static final int STYLEABLE_118_INDEX_4;
	public static final int STYLEABLE_118_INDEX_5;
	public static final int STYLEABLE_118_INDEX_6;
	public static final int STYLEABLE_118_INDEX_7;
	public static final int STYLEABLE_118_INDEX_8;
	public static final int STYLEABLE_118_INDEX_9;
	public static final int STYLEABLE_118_INDEX_10;
	public static final int STYLEABLE_118_INDEX_11;
	public static final int STYLEABLE_118_INDEX_12;
	public static final int STYLEABLE_118_INDEX_13;
	public static final int STYLEABLE_118_INDEX_14;
	public static final int STYLEABLE_118_INDEX_15;
	public static final int STYLEABLE_118_INDEX_16;
	public static final int STYLEABLE_118_INDEX_17;
	public static final int STYLEABLE_118_INDEX_18;
	public static final int STYLEABLE_118_INDEX_19;
	public static final int STYLEABLE_118_INDEX_20;
	public static final int STYLEABLE_118_INDEX_21;
	public static final int STYLEABLE_118_INDEX_22;
	public static final int[] STYLEABLE_119;
	public static final int[] STYLEABLE_120;
	/**
	 * STYLEABLE_120 has ten entries, all named. Unlike several arrays above, its pair 2130969621
	 * and 2130969629 does have names, INDEX_8 and INDEX_9.
	 */
	public static final int STYLEABLE_120_INDEX_0;
	public static final int STYLEABLE_120_INDEX_1;
	public static final int STYLEABLE_120_INDEX_2;
	public static final int STYLEABLE_120_INDEX_3;
	public static final int STYLEABLE_120_INDEX_4;
	public static final int STYLEABLE_120_INDEX_5;
	public static final int STYLEABLE_120_INDEX_6;
	public static final int STYLEABLE_120_INDEX_7;
	public static final int STYLEABLE_120_INDEX_8;
	public static final int STYLEABLE_120_INDEX_9;
	public static final int[] STYLEABLE_121;
	public static final int[] STYLEABLE_122;
	public static final int[] STYLEABLE_123;
	public static final int[] STYLEABLE_124;
	public static final int[] STYLEABLE_125;
	public static final int[] STYLEABLE_126;
	public static final int[] STYLEABLE_127;
	/**
	 * STYLEABLE_127 has one entry, 2130969907, the same value held at STYLEABLE_82[1] and
	 * STYLEABLE_79[10].
	 */
	public static final int STYLEABLE_127_INDEX_0;
	public static final int[] STYLEABLE_128;
	public static final int[] STYLEABLE_129;
	/**
	 * STYLEABLE_129 has 27 entries, and the index fields 0 to 26 name every one of them.
	 */
	public static final int STYLEABLE_129_INDEX_0;
	public static final int STYLEABLE_129_INDEX_1;
	public static final int STYLEABLE_129_INDEX_2;
	public static final int STYLEABLE_129_INDEX_3;
	public static final int STYLEABLE_129_INDEX_4;
	public static final int STYLEABLE_129_INDEX_5;
	public static final int STYLEABLE_129_INDEX_6;
	public static final int STYLEABLE_129_INDEX_7;
	public static final int STYLEABLE_129_INDEX_8;
	public static final int STYLEABLE_129_INDEX_9;
	public static final int STYLEABLE_129_INDEX_10;
	public static final int STYLEABLE_129_INDEX_11;
	public static final int STYLEABLE_129_INDEX_12;
	public static final int STYLEABLE_129_INDEX_13;
	public static final int STYLEABLE_129_INDEX_14;
	public static final int STYLEABLE_129_INDEX_15;
	public static final int STYLEABLE_129_INDEX_16;
	public static final int STYLEABLE_129_INDEX_17;
	public static final int STYLEABLE_129_INDEX_18;
	public static final int STYLEABLE_129_INDEX_19;
	public static final int STYLEABLE_129_INDEX_20;
	public static final int STYLEABLE_129_INDEX_21;
	public static final int STYLEABLE_129_INDEX_22;
	public static final int STYLEABLE_129_INDEX_23;
	public static final int STYLEABLE_129_INDEX_24;
	public static final int STYLEABLE_129_INDEX_25;
	public static final int STYLEABLE_129_INDEX_26;
	public static final int[] STYLEABLE_130;
	/**
	 * STYLEABLE_130 has 16 entries. Its index fields cover positions 0 to 10, 12 and 14.
	 */
	public static final int STYLEABLE_130_INDEX_0;
	public static final int STYLEABLE_130_INDEX_1;
	public static final int STYLEABLE_130_INDEX_2;
	public static final int STYLEABLE_130_INDEX_3;
	public static final int STYLEABLE_130_INDEX_4;
	public static final int STYLEABLE_130_INDEX_5;
	public static final int STYLEABLE_130_INDEX_6;
	public static final int STYLEABLE_130_INDEX_7;
	public static final int STYLEABLE_130_INDEX_8;
	public static final int STYLEABLE_130_INDEX_9;
	public static final int STYLEABLE_130_INDEX_10;
	/**
	 * Skips 11 and 13, and 15 is never declared. Those positions hold 16844165, 2130969131 and
	 * 2130969807. INDEX_12 selects 2130969122 and INDEX_14 selects 2130969752.
	 */
	public static final int STYLEABLE_130_INDEX_12;
	public static final int STYLEABLE_130_INDEX_14;
	public static final int[] STYLEABLE_131;
	/**
	 * STYLEABLE_131 has one entry, 2130969802, named by INDEX_0.
	 */
	public static final int STYLEABLE_131_INDEX_0;
	public static final int[] STYLEABLE_132;
	/**
	 * STYLEABLE_132 has 72 entries, the largest array with named positions here. Its index fields
	 * cover 0 to 59 and 62 to 71.
	 */
	public static final int STYLEABLE_132_INDEX_0;
	public static final int STYLEABLE_132_INDEX_1;
	public static final int STYLEABLE_132_INDEX_2;
	public static final int STYLEABLE_132_INDEX_3;
	public static final int STYLEABLE_132_INDEX_4;
	public static final int STYLEABLE_132_INDEX_5;
	public static final int STYLEABLE_132_INDEX_6;
	public static final int STYLEABLE_132_INDEX_7;
	public static final int STYLEABLE_132_INDEX_8;
	public static final int STYLEABLE_132_INDEX_9;
	public static final int STYLEABLE_132_INDEX_10;
	public static final int STYLEABLE_132_INDEX_11;
	public static final int STYLEABLE_132_INDEX_12;
	public static final int STYLEABLE_132_INDEX_13;
	public static final int STYLEABLE_132_INDEX_14;
	public static final int STYLEABLE_132_INDEX_15;
	public static final int STYLEABLE_132_INDEX_16;
	public static final int STYLEABLE_132_INDEX_17;
	public static final int STYLEABLE_132_INDEX_18;
	public static final int STYLEABLE_132_INDEX_19;
	public static final int STYLEABLE_132_INDEX_20;
	public static final int STYLEABLE_132_INDEX_21;
	public static final int STYLEABLE_132_INDEX_22;
	public static final int STYLEABLE_132_INDEX_23;
	public static final int STYLEABLE_132_INDEX_24;
	public static final int STYLEABLE_132_INDEX_25;
	public static final int STYLEABLE_132_INDEX_26;
	public static final int STYLEABLE_132_INDEX_27;
	public static final int STYLEABLE_132_INDEX_28;
	public static final int STYLEABLE_132_INDEX_29;
	public static final int STYLEABLE_132_INDEX_30;
	public static final int STYLEABLE_132_INDEX_31;
	public static final int STYLEABLE_132_INDEX_32;
	public static final int STYLEABLE_132_INDEX_33;
	public static final int STYLEABLE_132_INDEX_34;
	public static final int STYLEABLE_132_INDEX_35;
	public static final int STYLEABLE_132_INDEX_36;
	public static final int STYLEABLE_132_INDEX_37;
	public static final int STYLEABLE_132_INDEX_38;
	public static final int STYLEABLE_132_INDEX_39;
	public static final int STYLEABLE_132_INDEX_40;
	public static final int STYLEABLE_132_INDEX_41;
	public static final int STYLEABLE_132_INDEX_42;
	public static final int STYLEABLE_132_INDEX_43;
	public static final int STYLEABLE_132_INDEX_44;
	public static final int STYLEABLE_132_INDEX_45;
	public static final int STYLEABLE_132_INDEX_46;
	public static final int STYLEABLE_132_INDEX_47;
	public static final int STYLEABLE_132_INDEX_48;
	public static final int STYLEABLE_132_INDEX_49;
	public static final int STYLEABLE_132_INDEX_50;
	public static final int STYLEABLE_132_INDEX_51;
	public static final int STYLEABLE_132_INDEX_52;
	public static final int STYLEABLE_132_INDEX_53;
	public static final int STYLEABLE_132_INDEX_54;
	public static final int STYLEABLE_132_INDEX_55;
	public static final int STYLEABLE_132_INDEX_56;
	public static final int STYLEABLE_132_INDEX_57;
	public static final int STYLEABLE_132_INDEX_58;
	public static final int STYLEABLE_132_INDEX_59;
	/**
	 * Jumps from 59 to 62. Positions 60 and 61 of STYLEABLE_132, holding 2130969621 and
	 * 2130969629, have no names. INDEX_62 selects 2130969677 and INDEX_71 selects 2130969711.
	 */
	public static final int STYLEABLE_132_INDEX_62;
	public static final int STYLEABLE_132_INDEX_63;
	public static final int STYLEABLE_132_INDEX_64;
	public static final int STYLEABLE_132_INDEX_65;
	public static final int STYLEABLE_132_INDEX_66;
	public static final int STYLEABLE_132_INDEX_67;
	public static final int STYLEABLE_132_INDEX_68;
	public static final int STYLEABLE_132_INDEX_69;
	public static final int STYLEABLE_132_INDEX_70;
	public static final int STYLEABLE_132_INDEX_71;
	public static final int[] STYLEABLE_133;
	/**
	 * STYLEABLE_133 has three entries, all named. Position 0 holds 16842804, the same value that
	 * starts STYLEABLE_17, 18, 29, 86, 113, 114 and 135.
	 */
	public static final int STYLEABLE_133_INDEX_0;
	public static final int STYLEABLE_133_INDEX_1;
	public static final int STYLEABLE_133_INDEX_2;
	public static final int[] STYLEABLE_134;
	public static final int[] STYLEABLE_135;
	/**
	 * STYLEABLE_135 has eight entries, all named. Only INDEX_7 reaches a value above 2130000000,
	 * namely 2130968672.
	 */
	public static final int STYLEABLE_135_INDEX_0;
	public static final int STYLEABLE_135_INDEX_1;
	public static final int STYLEABLE_135_INDEX_2;
	public static final int STYLEABLE_135_INDEX_3;
	public static final int STYLEABLE_135_INDEX_4;
	public static final int STYLEABLE_135_INDEX_5;
	public static final int STYLEABLE_135_INDEX_6;
	public static final int STYLEABLE_135_INDEX_7;
	/**
	 * STYLEABLE_136 and the arrays declared after it have no index fields, so their positions have
	 * no names in this class.
	 */
	public static final int[] STYLEABLE_136;
	public static final int[] STYLEABLE_137;
	public static final int[] STYLEABLE_138;
	public static final int[] STYLEABLE_139;
	public static final int[] STYLEABLE_140;
	public static final int[] STYLEABLE_141;
	public static final int[] STYLEABLE_142;

	static {
		// The JVM runs this block once, when the class is first initialized, and runs the
		// assignments top to bottom before any field can be read from outside. Within each array
		// the values appear in increasing order, with values near 16,8 million before values near
		// 2,13 billion. STYLEABLE_1 holds 29 entries.
		STYLEABLE_1 = new int[]{2130968663, 2130968670, 2130968671, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903,
				2130968904, 2130968946, 2130968974, 2130968975, 2130969008, 2130969146, 2130969155, 2130969168,
				2130969169, 2130969173, 2130969193, 2130969220, 2130969354, 2130969494, 2130969559, 2130969567,
				2130969568, 2130969704, 2130969708, 2130969843, 2130969857};
		// STYLEABLE_2 has one entry, 16842931. The same value also starts STYLEABLE_43, 68 and
		// 101.
		STYLEABLE_2 = new int[]{16842931};
		// The single entry 16843071 also appears in STYLEABLE_27, 38, 39, 41, 132 and 135, at
		// different positions in each.
		STYLEABLE_3 = new int[]{16843071};
		// A zero-length array, not null. Its length is 0, and any indexed read throws
		// ArrayIndexOutOfBoundsException.
		STYLEABLE_4 = new int[0];
		// Every entry of STYLEABLE_5 except 2130968829 also occurs in STYLEABLE_1, though at other
		// positions.
		STYLEABLE_5 = new int[]{2130968663, 2130968670, 2130968829, 2130969146, 2130969708, 2130969857};
		STYLEABLE_6 = new int[]{2130969043, 2130969199};
		STYLEABLE_7 = new int[]{16842994, 2130968729, 2130968732, 2130969342, 2130969343, 2130969487, 2130969643, 2130969651};
		// Holds the same six values, in the same order, as STYLEABLE_123. Each `new int[]` creates
		// its own array, so the two fields compare unequal with `==` even though their contents
		// match.
		STYLEABLE_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		// STYLEABLE_9, STYLEABLE_10 and STYLEABLE_124 all contain 16843161. It is the last entry
		// here, the first in STYLEABLE_10 and the only one in STYLEABLE_124.
		STYLEABLE_9 = new int[]{16842960, 16843161};
		STYLEABLE_10 = new int[]{16843161, 16843849, 16843850, 16843851};
		// Worked read: STYLEABLE_11[STYLEABLE_11_INDEX_3] is 2130969008, the first value after
		// three small ones. The same value appears in STYLEABLE_1, 22, 46, 47, 49, 74, 99, 101,
		// 113 and 120.
		STYLEABLE_11 = new int[]{16842964, 16843919, 16844096, 2130969008, 2130969049, 2130969329, 2130969330, 2130969331,
				2130969694};
		// The index assignments follow their array, and each assigns the number its name ends in.
		// An edit that reorders the array above must renumber these too.
		STYLEABLE_11_INDEX_0 = 0;
		STYLEABLE_11_INDEX_1 = 1;
		STYLEABLE_11_INDEX_2 = 2;
		STYLEABLE_11_INDEX_3 = 3;
		STYLEABLE_11_INDEX_4 = 4;
		STYLEABLE_11_INDEX_5 = 5;
		STYLEABLE_11_INDEX_6 = 6;
		STYLEABLE_11_INDEX_7 = 7;
		STYLEABLE_11_INDEX_8 = 8;
		STYLEABLE_12 = new int[]{2130969685, 2130969686, 2130969690, 2130969691};
		// Three consecutive values, so STYLEABLE_13_INDEX_2 reads 2130969327.
		STYLEABLE_13 = new int[]{2130969325, 2130969326, 2130969327};
		STYLEABLE_13_INDEX_0 = 0;
		STYLEABLE_13_INDEX_1 = 1;
		STYLEABLE_13_INDEX_2 = 2;
		// A second zero-length array, separate from STYLEABLE_4. Its length is 0 and no position
		// is valid.
		STYLEABLE_14 = new int[0];
		STYLEABLE_15 = new int[]{16843033, 2130969673, 2130969840, 2130969841};
		STYLEABLE_16 = new int[]{16843074, 2130969836, 2130969837, 2130969838};
		STYLEABLE_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
		// STYLEABLE_18 starts with 16842804 and ends with values that STYLEABLE_130 also uses:
		// 2130969122, 2130969131, 2130969752 and 2130969807.
		STYLEABLE_18 = new int[]{16842804, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130968988, 2130968989,
				2130968990, 2130968991, 2130968993, 2130968994, 2130968995, 2130968996, 2130969012, 2130969084,
				2130969122, 2130969131, 2130969249, 2130969334, 2130969752, 2130969807};
		// A long array with no index fields. Its first two entries are small values, and the rest
		// are large values in increasing order.
		STYLEABLE_19 = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
				2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
				2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
				2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
				2130968610, 2130968611, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968654,
				2130968702, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968734, 2130968735,
				2130968769, 2130968780, 2130968844, 2130968845, 2130968846, 2130968848, 2130968849, 2130968850,
				2130968851, 2130968870, 2130968872, 2130968883, 2130968914, 2130968967, 2130968968, 2130968969,
				2130968977, 2130968982, 2130969001, 2130969002, 2130969005, 2130969006, 2130969007, 2130969168,
				2130969186, 2130969338, 2130969339, 2130969340, 2130969341, 2130969344, 2130969345, 2130969346,
				2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969524, 2130969525,
				2130969526, 2130969558, 2130969560, 2130969575, 2130969578, 2130969579, 2130969580, 2130969612,
				2130969615, 2130969616, 2130969617, 2130969661, 2130969662, 2130969715, 2130969775, 2130969777,
				2130969778, 2130969779, 2130969781, 2130969782, 2130969783, 2130969784, 2130969795, 2130969796,
				2130969860, 2130969861, 2130969863, 2130969864, 2130969916, 2130969931, 2130969932, 2130969933,
				2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940};
		// Worked reads: INDEX_0 gives 2130968664, INDEX_6 gives 2130969170, and INDEX_11 gives
		// 2130969914, the last of the twelve entries.
		STYLEABLE_20 = new int[]{2130968664, 2130968674, 2130968675, 2130968677, 2130968678, 2130968679, 2130969170, 2130969171,
				2130969415, 2130969504, 2130969913, 2130969914};
		STYLEABLE_20_INDEX_0 = 0;
		STYLEABLE_20_INDEX_1 = 1;
		STYLEABLE_20_INDEX_2 = 2;
		STYLEABLE_20_INDEX_3 = 3;
		STYLEABLE_20_INDEX_4 = 4;
		STYLEABLE_20_INDEX_5 = 5;
		STYLEABLE_20_INDEX_6 = 6;
		STYLEABLE_20_INDEX_7 = 7;
		STYLEABLE_20_INDEX_8 = 8;
		STYLEABLE_20_INDEX_9 = 9;
		STYLEABLE_20_INDEX_10 = 10;
		STYLEABLE_20_INDEX_11 = 11;
		STYLEABLE_21 = new int[]{16843065, 2130969151, 2130969194, 2130969430, 2130969634, 2130969636, 2130969872, 2130969875,
				2130969880};
		// STYLEABLE_22 includes 2130969517, 2130969519 and 2130969520, which also sit together in
		// STYLEABLE_24 and STYLEABLE_60.
		STYLEABLE_22 = new int[]{2130968618, 2130968672, 2130969008, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071,
				2130969072, 2130969073, 2130969156, 2130969425, 2130969493, 2130969517, 2130969519, 2130969520,
				2130969592};
		STYLEABLE_23 = new int[]{16843072, 2130968887, 2130969214};
		// Worked reads: INDEX_2 gives 16843840, INDEX_3 gives 2130968672, and INDEX_13 gives
		// 2130969139. Positions 14 to 20 hold exactly the seven values of STYLEABLE_60, in the
		// same order.
		STYLEABLE_24 = new int[]{16843039, 16843040, 16843840, 2130968672, 2130968688, 2130968689, 2130968690, 2130968691,
				2130968692, 2130968694, 2130968695, 2130968696, 2130968697, 2130969139, 2130969361, 2130969362,
				2130969363, 2130969517, 2130969519, 2130969520, 2130969523, 2130969621, 2130969629, 2130969633};
		STYLEABLE_24_INDEX_0 = 0;
		STYLEABLE_24_INDEX_1 = 1;
		STYLEABLE_24_INDEX_2 = 2;
		STYLEABLE_24_INDEX_3 = 3;
		STYLEABLE_24_INDEX_4 = 4;
		STYLEABLE_24_INDEX_5 = 5;
		STYLEABLE_24_INDEX_6 = 6;
		STYLEABLE_24_INDEX_7 = 7;
		STYLEABLE_24_INDEX_8 = 8;
		STYLEABLE_24_INDEX_9 = 9;
		STYLEABLE_24_INDEX_10 = 10;
		STYLEABLE_24_INDEX_11 = 11;
		STYLEABLE_24_INDEX_12 = 12;
		STYLEABLE_24_INDEX_13 = 13;
		STYLEABLE_24_INDEX_14 = 14;
		STYLEABLE_24_INDEX_15 = 15;
		STYLEABLE_24_INDEX_16 = 16;
		STYLEABLE_24_INDEX_17 = 17;
		STYLEABLE_24_INDEX_18 = 18;
		STYLEABLE_24_INDEX_19 = 19;
		STYLEABLE_24_INDEX_20 = 20;
		STYLEABLE_24_INDEX_21 = 21;
		// Position 23 is the final slot of the 24 entries, so STYLEABLE_24[STYLEABLE_24_INDEX_23]
		// is 2130969633.
		STYLEABLE_24_INDEX_23 = 23;
		STYLEABLE_25 = new int[]{2130968629};
		STYLEABLE_26 = new int[]{2130969574, 2130969632};
		// Positions 0 and 1 hold 16843071 and 16843072. The rest of STYLEABLE_27 is large values,
		// and only position 3 gets a name below.
		STYLEABLE_27 = new int[]{16843071, 16843072, 2130968746, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752,
				2130968905, 2130968906, 2130968908, 2130968909, 2130968911};
		STYLEABLE_27_INDEX_3 = 3;
		STYLEABLE_28 = new int[]{16843016, 2130968766, 2130968767, 2130968768};
		// Seven small values occupy positions 0 to 6, so INDEX_7 is the first that reads a large
		// value, 2130968772. INDEX_37 reads 2130969621.
		STYLEABLE_29 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968772, 2130968773,
				2130968777, 2130968778, 2130968782, 2130968783, 2130968784, 2130968786, 2130968787, 2130968788,
				2130968789, 2130968790, 2130968791, 2130968792, 2130968797, 2130968798, 2130968799, 2130968801,
				2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130969028,
				2130969153, 2130969174, 2130969178, 2130969597, 2130969621, 2130969629, 2130969639, 2130969797,
				2130969813};
		STYLEABLE_29_INDEX_0 = 0;
		STYLEABLE_29_INDEX_1 = 1;
		STYLEABLE_29_INDEX_2 = 2;
		STYLEABLE_29_INDEX_3 = 3;
		STYLEABLE_29_INDEX_4 = 4;
		STYLEABLE_29_INDEX_5 = 5;
		STYLEABLE_29_INDEX_6 = 6;
		STYLEABLE_29_INDEX_7 = 7;
		STYLEABLE_29_INDEX_8 = 8;
		STYLEABLE_29_INDEX_9 = 9;
		STYLEABLE_29_INDEX_10 = 10;
		STYLEABLE_29_INDEX_11 = 11;
		STYLEABLE_29_INDEX_12 = 12;
		STYLEABLE_29_INDEX_13 = 13;
		STYLEABLE_29_INDEX_14 = 14;
		STYLEABLE_29_INDEX_15 = 15;
		STYLEABLE_29_INDEX_16 = 16;
		STYLEABLE_29_INDEX_17 = 17;
		STYLEABLE_29_INDEX_18 = 18;
		STYLEABLE_29_INDEX_19 = 19;
		STYLEABLE_29_INDEX_20 = 20;
		STYLEABLE_29_INDEX_21 = 21;
		STYLEABLE_29_INDEX_22 = 22;
		STYLEABLE_29_INDEX_23 = 23;
		STYLEABLE_29_INDEX_24 = 24;
		STYLEABLE_29_INDEX_25 = 25;
		STYLEABLE_29_INDEX_26 = 26;
		STYLEABLE_29_INDEX_27 = 27;
		STYLEABLE_29_INDEX_28 = 28;
		STYLEABLE_29_INDEX_29 = 29;
		STYLEABLE_29_INDEX_30 = 30;
		STYLEABLE_29_INDEX_31 = 31;
		STYLEABLE_29_INDEX_32 = 32;
		STYLEABLE_29_INDEX_33 = 33;
		STYLEABLE_29_INDEX_34 = 34;
		STYLEABLE_29_INDEX_35 = 35;
		STYLEABLE_29_INDEX_36 = 36;
		STYLEABLE_29_INDEX_37 = 37;
		// No assignment exists for 38, matching the declaration list.
		// STYLEABLE_29[STYLEABLE_29_INDEX_39] is 2130969639.
		STYLEABLE_29_INDEX_39 = 39;
		STYLEABLE_29_INDEX_40 = 40;
		STYLEABLE_29_INDEX_41 = 41;
		STYLEABLE_30 = new int[]{2130968771, 2130968793, 2130968794, 2130968795, 2130969618, 2130969652, 2130969653};
		STYLEABLE_31 = new int[]{2130969195, 2130969197, 2130969198};
		// Two entries, so only 0 and 1 are valid. STYLEABLE_32_INDEX_1 reads 2130968821.
		STYLEABLE_32 = new int[]{2130968818, 2130968821};
		STYLEABLE_32_INDEX_0 = 0;
		STYLEABLE_32_INDEX_1 = 1;
		// STYLEABLE_33 and STYLEABLE_107 share 2130969395, at position 1 here and position 0
		// there.
		STYLEABLE_33 = new int[]{2130968819, 2130969395, 2130969619};
		STYLEABLE_33_INDEX_0 = 0;
		STYLEABLE_33_INDEX_1 = 1;
		STYLEABLE_33_INDEX_2 = 2;
		STYLEABLE_34 = new int[]{2130968835, 2130968836, 2130968837, 2130968912, 2130969051, 2130969052, 2130969053, 2130969054,
				2130969055, 2130969056, 2130969057, 2130969058, 2130969066, 2130969133, 2130969419, 2130969606,
				2130969608, 2130969695, 2130969843, 2130969845, 2130969846, 2130969853, 2130969856, 2130969859};
		STYLEABLE_35 = new int[]{2130969263, 2130969264};
		STYLEABLE_36 = new int[]{16843173, 16843551, 16844359, 2130968631, 2130969245};
		STYLEABLE_37 = new int[]{16843015, 2130968726, 2130968736, 2130968737};
		// A long array with no index fields. It shares with STYLEABLE_39, 41 and 66 a long run of
		// large values from 2130969265 upward.
		STYLEABLE_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
				16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968639, 2130968642,
				2130968681, 2130968682, 2130968683, 2130968765, 2130968894, 2130968895, 2130968987, 2130969102,
				2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110,
				2130969111, 2130969112, 2130969113, 2130969114, 2130969116, 2130969117, 2130969118, 2130969119,
				2130969120, 2130969142, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
				2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
				2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286,
				2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
				2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
				2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
				2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
				2130969320, 2130969323, 2130969328, 2130969481, 2130969482, 2130969533, 2130969544, 2130969551,
				2130969569, 2130969570, 2130969571, 2130969883, 2130969885, 2130969887, 2130969922};
		// Like STYLEABLE_38, this array has no index fields, but its small values differ, for
		// example 16842965 to 16842969 near the start.
		STYLEABLE_39 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
				16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
				16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968681, 2130968682, 2130968683,
				2130968765, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968891, 2130968894,
				2130968895, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108,
				2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969116, 2130969117,
				2130969118, 2130969119, 2130969120, 2130969142, 2130969257, 2130969265, 2130969266, 2130969267,
				2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
				2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
				2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
				2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
				2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
				2130969308, 2130969309, 2130969310, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316,
				2130969317, 2130969318, 2130969319, 2130969320, 2130969323, 2130969324, 2130969328};
		STYLEABLE_40 = new int[]{2130968897, 2130969550};
		// Close to STYLEABLE_38 but not equal. For example, it includes 16843189 and 16843190, and
		// STYLEABLE_38 does not.
		STYLEABLE_41 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
				16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
				2130968639, 2130968642, 2130968681, 2130968682, 2130968683, 2130968765, 2130968890, 2130968894,
				2130968895, 2130968965, 2130968987, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
				2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
				2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969142, 2130969265, 2130969266,
				2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
				2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
				2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
				2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
				2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969307, 2130969308,
				2130969309, 2130969310, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
				2130969318, 2130969319, 2130969320, 2130969323, 2130969328, 2130969481, 2130969482, 2130969533,
				2130969544, 2130969551, 2130969571, 2130969885, 2130969887};
		STYLEABLE_42 = new int[]{2130969244, 2130969693};
		STYLEABLE_43 = new int[]{16842931, 2130969260, 2130969261, 2130969262, 2130969311, 2130969321, 2130969322};
		STYLEABLE_44 = new int[]{2130968652, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968947,
				2130968948, 2130968949, 2130969427};
		STYLEABLE_45 = new int[]{2130968649, 2130968650, 2130968680, 2130968843, 2130968992, 2130969138, 2130969660, 2130969819};
		STYLEABLE_46 = new int[]{2130969008};
		STYLEABLE_47 = new int[]{2130968834, 2130969008, 2130969059, 2130969060, 2130969153, 2130969639, 2130969644};
		// Both entries are named. STYLEABLE_48_INDEX_1 reads 2130968687.
		STYLEABLE_48 = new int[]{2130968686, 2130968687};
		STYLEABLE_48_INDEX_0 = 0;
		STYLEABLE_48_INDEX_1 = 1;
		// Worked reads: INDEX_0 gives 16842766, INDEX_4 gives 2130969008, and INDEX_12 gives
		// 2130969597.
		STYLEABLE_49 = new int[]{16842766, 2130968672, 2130968673, 2130968701, 2130969008, 2130969028, 2130969074, 2130969075,
				2130969153, 2130969172, 2130969418, 2130969565, 2130969597, 2130969621, 2130969629, 2130969639,
				2130969905};
		STYLEABLE_49_INDEX_0 = 0;
		STYLEABLE_49_INDEX_1 = 1;
		STYLEABLE_49_INDEX_2 = 2;
		STYLEABLE_49_INDEX_3 = 3;
		STYLEABLE_49_INDEX_4 = 4;
		STYLEABLE_49_INDEX_5 = 5;
		STYLEABLE_49_INDEX_6 = 6;
		STYLEABLE_49_INDEX_7 = 7;
		STYLEABLE_49_INDEX_8 = 8;
		STYLEABLE_49_INDEX_9 = 9;
		STYLEABLE_49_INDEX_10 = 10;
		STYLEABLE_49_INDEX_11 = 11;
		STYLEABLE_49_INDEX_12 = 12;
		// Positions 13 and 14 are skipped. STYLEABLE_49[STYLEABLE_49_INDEX_15] is 2130969639 and
		// STYLEABLE_49[STYLEABLE_49_INDEX_16] is 2130969905.
		STYLEABLE_49_INDEX_15 = 15;
		STYLEABLE_49_INDEX_16 = 16;
		// A one-entry array whose value equals the first entry of STYLEABLE_48.
		STYLEABLE_50 = new int[]{2130968686};
		STYLEABLE_50_INDEX_0 = 0;
		STYLEABLE_51 = new int[]{2130969232, 2130969335};
		STYLEABLE_52 = new int[]{2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129};
		STYLEABLE_53 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969121, 2130969130, 2130969131, 2130969132,
				2130969892};
		// Worked read: STYLEABLE_54[STYLEABLE_54_INDEX_1] is 16843264.
		STYLEABLE_54 = new int[]{16843017, 16843264, 2130969135};
		STYLEABLE_54_INDEX_0 = 0;
		STYLEABLE_54_INDEX_1 = 1;
		STYLEABLE_54_INDEX_2 = 2;
		// STYLEABLE_56 equals STYLEABLE_55 with its middle entry 16842960 removed. A position
		// valid in one array does not pick the same value in the other beyond position 0.
		STYLEABLE_55 = new int[]{16842755, 16842960, 16842961};
		STYLEABLE_56 = new int[]{16842755, 16842961};
		STYLEABLE_57 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
				16844049, 16844050, 16844051};
		STYLEABLE_58 = new int[]{16843173, 16844052};
		STYLEABLE_59 = new int[]{2130968633, 2130968698, 2130968720, 2130968913, 2130968935, 2130969187, 2130969188, 2130969189,
				2130969190, 2130969515, 2130969599, 2130969600, 2130969602, 2130969924};
		// Holds the same seven values as positions 14 to 20 of STYLEABLE_24. Position k here
		// matches position k + 14 there.
		STYLEABLE_60 = new int[]{2130969361, 2130969362, 2130969363, 2130969517, 2130969519, 2130969520, 2130969523};
		STYLEABLE_61 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
				16843560, 16843770, 16843840, 2130968939, 2130969137, 2130969481, 2130969483, 2130969883, 2130969885,
				2130969887};
		// STYLEABLE_62 and STYLEABLE_64 both have 21 entries and agree on their first 16. From
		// position 16 on, STYLEABLE_62 holds 2130969926 to 2130969930 and STYLEABLE_64 holds
		// 2130969925 to 2130969929.
		STYLEABLE_62 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968939, 2130969137, 2130969481, 2130969483, 2130969885, 2130969887, 2130969926,
				2130969927, 2130969928, 2130969929, 2130969930};
		STYLEABLE_63 = new int[]{2130968939, 2130968987, 2130969137, 2130969241, 2130969483, 2130969533, 2130969538, 2130969539,
				2130969540, 2130969541, 2130969654, 2130969885};
		STYLEABLE_64 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968939, 2130969137, 2130969481, 2130969483, 2130969885, 2130969887, 2130969925,
				2130969926, 2130969927, 2130969928, 2130969929};
		STYLEABLE_65 = new int[]{2130969137, 2130969483, 2130969484, 2130969485, 2130969507, 2130969509, 2130969510, 2130969889,
				2130969890, 2130969891, 2130969918, 2130969919, 2130969920};
		STYLEABLE_66 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
				2130968681, 2130968682, 2130968683, 2130968765, 2130968894, 2130968895, 2130969142, 2130969265,
				2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
				2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
				2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
				2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
				2130969298, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
				2130969307, 2130969308, 2130969309, 2130969310, 2130969312, 2130969313, 2130969314, 2130969315,
				2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969323, 2130969328, 2130969417,
				2130969422, 2130969429, 2130969433};
		STYLEABLE_67 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968975, 2130968980, 2130969423, 2130969637};
		STYLEABLE_68 = new int[]{16842931, 16842996, 16842997, 16843137};
		STYLEABLE_69 = new int[]{2130969192, 2130969196};
		STYLEABLE_70 = new int[]{16843436, 16843437};
		// Four consecutive values. STYLEABLE_71_INDEX_3 reads 2130968668.
		STYLEABLE_71 = new int[]{2130968665, 2130968666, 2130968667, 2130968668};
		STYLEABLE_71_INDEX_0 = 0;
		STYLEABLE_71_INDEX_1 = 1;
		STYLEABLE_71_INDEX_2 = 2;
		STYLEABLE_71_INDEX_3 = 3;
		STYLEABLE_72 = new int[]{2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372};
		// Worked read: STYLEABLE_73[STYLEABLE_73_INDEX_1] is 16843916, and INDEX_2 reads
		// 2130969647.
		STYLEABLE_73 = new int[]{16843296, 16843916, 2130969647, 2130969648, 2130969649, 2130969650};
		STYLEABLE_73_INDEX_0 = 0;
		STYLEABLE_73_INDEX_1 = 1;
		STYLEABLE_73_INDEX_2 = 2;
		STYLEABLE_73_INDEX_3 = 3;
		STYLEABLE_73_INDEX_4 = 4;
		STYLEABLE_73_INDEX_5 = 5;
		// Worked reads: INDEX_5 gives 16843237, INDEX_8 gives 2130968922, and INDEX_16 gives
		// 2130969597.
		STYLEABLE_74 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968672, 2130968673, 2130968922,
				2130969008, 2130969173, 2130969175, 2130969176, 2130969177, 2130969179, 2130969180, 2130969597,
				2130969621, 2130969629, 2130969696, 2130969697, 2130969858};
		STYLEABLE_74_INDEX_0 = 0;
		STYLEABLE_74_INDEX_1 = 1;
		STYLEABLE_74_INDEX_2 = 2;
		STYLEABLE_74_INDEX_3 = 3;
		STYLEABLE_74_INDEX_4 = 4;
		STYLEABLE_74_INDEX_5 = 5;
		STYLEABLE_74_INDEX_6 = 6;
		STYLEABLE_74_INDEX_7 = 7;
		STYLEABLE_74_INDEX_8 = 8;
		STYLEABLE_74_INDEX_9 = 9;
		STYLEABLE_74_INDEX_10 = 10;
		STYLEABLE_74_INDEX_11 = 11;
		STYLEABLE_74_INDEX_12 = 12;
		STYLEABLE_74_INDEX_13 = 13;
		STYLEABLE_74_INDEX_14 = 14;
		STYLEABLE_74_INDEX_15 = 15;
		STYLEABLE_74_INDEX_16 = 16;
		// The assignments skip 17 and 18, matching the declarations, so the next named read is
		// STYLEABLE_74[19], which is 2130969696.
		STYLEABLE_74_INDEX_19 = 19;
		STYLEABLE_74_INDEX_20 = 20;
		STYLEABLE_74_INDEX_21 = 21;
		// Four entries, all named. STYLEABLE_75_INDEX_1 reads 2130968770.
		STYLEABLE_75 = new int[]{16842766, 2130968770, 2130969618, 2130969653};
		STYLEABLE_75_INDEX_0 = 0;
		STYLEABLE_75_INDEX_1 = 1;
		STYLEABLE_75_INDEX_2 = 2;
		STYLEABLE_75_INDEX_3 = 3;
		// Position 0 holds 16843277 but gets no assignment below. The named reads start at
		// INDEX_1, which gives 2130968952. INDEX_6 gives 2130969577 and INDEX_9 gives 2130969944.
		// That value is still below Integer.MAX_VALUE, 2147483647, so the literal needs no long
		// suffix.
		STYLEABLE_76 = new int[]{16843277, 2130968952, 2130968953, 2130968954, 2130968955, 2130969500, 2130969577, 2130969942,
				2130969943, 2130969944};
		STYLEABLE_76_INDEX_1 = 1;
		STYLEABLE_76_INDEX_2 = 2;
		STYLEABLE_76_INDEX_3 = 3;
		STYLEABLE_76_INDEX_4 = 4;
		STYLEABLE_76_INDEX_6 = 6;
		STYLEABLE_76_INDEX_7 = 7;
		STYLEABLE_76_INDEX_8 = 8;
		STYLEABLE_76_INDEX_9 = 9;
		// Worked read: STYLEABLE_77[STYLEABLE_77_INDEX_4] is 2130969211, the first large value
		// after four small ones.
		STYLEABLE_77 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969211, 2130969225, 2130969226, 2130969233,
				2130969234, 2130969238};
		STYLEABLE_77_INDEX_0 = 0;
		STYLEABLE_77_INDEX_1 = 1;
		STYLEABLE_77_INDEX_2 = 2;
		STYLEABLE_77_INDEX_3 = 3;
		STYLEABLE_77_INDEX_4 = 4;
		STYLEABLE_77_INDEX_5 = 5;
		STYLEABLE_77_INDEX_6 = 6;
		STYLEABLE_77_INDEX_7 = 7;
		STYLEABLE_77_INDEX_8 = 8;
		STYLEABLE_77_INDEX_9 = 9;
		// Worked reads: INDEX_0 gives 16843237 and INDEX_7 gives 2130969597. Then 8, 9 and 10 are
		// skipped.
		STYLEABLE_78 = new int[]{16843237, 2130968749, 2130968772, 2130968774, 2130968775, 2130968776, 2130968777, 2130969597,
				2130969621, 2130969629, 2130969687, 2130969696, 2130969697};
		STYLEABLE_78_INDEX_0 = 0;
		STYLEABLE_78_INDEX_1 = 1;
		STYLEABLE_78_INDEX_2 = 2;
		STYLEABLE_78_INDEX_3 = 3;
		STYLEABLE_78_INDEX_4 = 4;
		STYLEABLE_78_INDEX_5 = 5;
		STYLEABLE_78_INDEX_6 = 6;
		STYLEABLE_78_INDEX_7 = 7;
		STYLEABLE_78_INDEX_11 = 11;
		STYLEABLE_78_INDEX_12 = 12;
		// Worked reads: INDEX_1 gives 2130968726 and INDEX_4 gives 2130968731. Position 5, holding
		// 2130968736, is skipped. INDEX_10 gives 2130969907.
		STYLEABLE_79 = new int[]{16843015, 2130968726, 2130968728, 2130968730, 2130968731, 2130968736, 2130968764, 2130968779,
				2130969031, 2130969039, 2130969907};
		STYLEABLE_79_INDEX_0 = 0;
		STYLEABLE_79_INDEX_1 = 1;
		STYLEABLE_79_INDEX_2 = 2;
		STYLEABLE_79_INDEX_3 = 3;
		STYLEABLE_79_INDEX_4 = 4;
		STYLEABLE_79_INDEX_6 = 6;
		STYLEABLE_79_INDEX_7 = 7;
		STYLEABLE_79_INDEX_8 = 8;
		STYLEABLE_79_INDEX_9 = 9;
		STYLEABLE_79_INDEX_10 = 10;
		STYLEABLE_80 = new int[]{2130969688, 2130969689};
		STYLEABLE_81 = new int[]{2130968976, 2130968978, 2130968979, 2130968981, 2130969250};
		// STYLEABLE_82_INDEX_0 reads 2130968736, the same value that sits unnamed at position 5 of
		// STYLEABLE_79.
		STYLEABLE_82 = new int[]{2130968736, 2130969907};
		STYLEABLE_82_INDEX_0 = 0;
		STYLEABLE_82_INDEX_1 = 1;
		// Both entries are named. STYLEABLE_83_INDEX_1 reads 2130969629.
		STYLEABLE_83 = new int[]{2130969621, 2130969629};
		STYLEABLE_83_INDEX_0 = 0;
		STYLEABLE_83_INDEX_1 = 1;
		STYLEABLE_84 = new int[]{2130969824, 2130969825, 2130969826, 2130969876, 2130969877, 2130969878};
		// Position 0 is 16843958 here and 16842804 in STYLEABLE_86. Both arrays hold 16844159 at
		// position 1 and 2130969334 at position 2.
		STYLEABLE_85 = new int[]{16843958, 16844159, 2130969334};
		STYLEABLE_85_INDEX_0 = 0;
		STYLEABLE_85_INDEX_1 = 1;
		STYLEABLE_85_INDEX_2 = 2;
		STYLEABLE_86 = new int[]{16842804, 16844159, 2130969334};
		STYLEABLE_86_INDEX_0 = 0;
		STYLEABLE_86_INDEX_1 = 1;
		STYLEABLE_86_INDEX_2 = 2;
		STYLEABLE_87 = new int[]{2130968820, 2130969243};
		// Five entries, all named. STYLEABLE_88_INDEX_2 reads 2130969493, a value also found in
		// STYLEABLE_22.
		STYLEABLE_88 = new int[]{2130969355, 2130969357, 2130969493, 2130969705, 2130969844};
		STYLEABLE_88_INDEX_0 = 0;
		STYLEABLE_88_INDEX_1 = 1;
		STYLEABLE_88_INDEX_2 = 2;
		STYLEABLE_88_INDEX_3 = 3;
		STYLEABLE_88_INDEX_4 = 4;
		STYLEABLE_89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
		STYLEABLE_90 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
				16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968632, 2130968898,
				2130969179, 2130969180, 2130969506, 2130969635, 2130969866};
		STYLEABLE_91 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969564, 2130969698};
		STYLEABLE_92 = new int[]{2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439};
		STYLEABLE_93 = new int[]{2130968639, 2130968642, 2130968987, 2130969480, 2130969482, 2130969533, 2130969569, 2130969570,
				2130969571, 2130969885};
		STYLEABLE_94 = new int[]{2130969508, 2130969511};
		STYLEABLE_95 = new int[]{2130968645, 2130968936, 2130969257, 2130969441, 2130969481, 2130969640};
		STYLEABLE_96 = new int[]{2130968956, 2130969258};
		STYLEABLE_97 = new int[]{2130969748, 2130969749, 2130969750};
		STYLEABLE_98 = new int[]{16843093, 16843097, 16843173, 2130969360, 2130969621};
		STYLEABLE_99 = new int[]{2130968672, 2130969008, 2130969208, 2130969209, 2130969216, 2130969217, 2130969221, 2130969222,
				2130969224, 2130969236, 2130969237, 2130969238, 2130969248, 2130969424};
		STYLEABLE_100 = new int[]{2130969145, 2130969219, 2130969426, 2130969517, 2130969523};
		// Worked reads: INDEX_3 gives 16843039, INDEX_4 gives 2130968704, INDEX_8 gives
		// 2130969008, and INDEX_27 gives 2130969424.
		STYLEABLE_101 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968704, 2130968978, 2130968979, 2130968998,
				2130969008, 2130969145, 2130969209, 2130969213, 2130969215, 2130969216, 2130969217, 2130969218,
				2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
				2130969235, 2130969238, 2130969239, 2130969424, 2130969621, 2130969629, 2130969699, 2130969700,
				2130969701, 2130969702, 2130969867};
		STYLEABLE_101_INDEX_0 = 0;
		STYLEABLE_101_INDEX_1 = 1;
		STYLEABLE_101_INDEX_2 = 2;
		STYLEABLE_101_INDEX_3 = 3;
		STYLEABLE_101_INDEX_4 = 4;
		STYLEABLE_101_INDEX_5 = 5;
		STYLEABLE_101_INDEX_6 = 6;
		STYLEABLE_101_INDEX_7 = 7;
		STYLEABLE_101_INDEX_8 = 8;
		STYLEABLE_101_INDEX_9 = 9;
		STYLEABLE_101_INDEX_10 = 10;
		STYLEABLE_101_INDEX_11 = 11;
		STYLEABLE_101_INDEX_12 = 12;
		STYLEABLE_101_INDEX_13 = 13;
		STYLEABLE_101_INDEX_14 = 14;
		STYLEABLE_101_INDEX_15 = 15;
		STYLEABLE_101_INDEX_16 = 16;
		STYLEABLE_101_INDEX_17 = 17;
		STYLEABLE_101_INDEX_18 = 18;
		STYLEABLE_101_INDEX_19 = 19;
		STYLEABLE_101_INDEX_20 = 20;
		STYLEABLE_101_INDEX_21 = 21;
		STYLEABLE_101_INDEX_22 = 22;
		STYLEABLE_101_INDEX_23 = 23;
		STYLEABLE_101_INDEX_24 = 24;
		STYLEABLE_101_INDEX_25 = 25;
		STYLEABLE_101_INDEX_26 = 26;
		STYLEABLE_101_INDEX_27 = 27;
		// No assignment exists for 28 or 29. STYLEABLE_101[STYLEABLE_101_INDEX_30] is 2130969699
		// and INDEX_34 is 2130969867.
		STYLEABLE_101_INDEX_30 = 30;
		STYLEABLE_101_INDEX_31 = 31;
		STYLEABLE_101_INDEX_32 = 32;
		STYLEABLE_101_INDEX_33 = 33;
		STYLEABLE_101_INDEX_34 = 34;
		STYLEABLE_102 = new int[]{2130968817, 2130969746};
		STYLEABLE_103 = new int[]{2130968653, 2130968984, 2130968985, 2130968986, 2130969332, 2130969412, 2130969421, 2130969486,
				2130969498, 2130969513, 2130969598, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672,
				2130969868, 2130969869, 2130969870};
		STYLEABLE_104 = new int[]{16843126, 16843465, 2130969514};
		STYLEABLE_105 = new int[]{2130969684};
		STYLEABLE_106 = new int[]{16842972, 16843551, 2130969299, 2130969481, 2130969922};
		// Single entry. STYLEABLE_107_INDEX_0 reads 2130969395.
		STYLEABLE_107 = new int[]{2130969395};
		STYLEABLE_107_INDEX_0 = 0;
		STYLEABLE_108 = new int[]{2130969431, 2130969911};
		STYLEABLE_109 = new int[]{2130969516, 2130969522};
		STYLEABLE_110 = new int[]{16842948, 16842987, 16842993, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
				2130969259, 2130969596, 2130969659, 2130969674};
		STYLEABLE_111 = new int[]{2130969201};
		STYLEABLE_111_INDEX_0 = 0;
		STYLEABLE_112 = new int[]{2130968693};
		STYLEABLE_112_INDEX_0 = 0;
		STYLEABLE_113 = new int[]{16842804, 16843087, 16843088, 2130968957, 2130968960, 2130969008, 2130969134, 2130969154,
				2130969493, 2130969696, 2130969697, 2130969842};
		STYLEABLE_114 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968640, 2130968641,
				2130968655, 2130968822, 2130968886, 2130968959, 2130969140, 2130969145, 2130969154, 2130969181,
				2130969256, 2130969572, 2130969573, 2130969609, 2130969610, 2130969611, 2130969703, 2130969712,
				2130969906, 2130969923};
		// Ten entries, all named. INDEX_0 reads 2130968917 and INDEX_9 reads 2130968927.
		STYLEABLE_115 = new int[]{2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968923, 2130968924, 2130968925,
				2130968926, 2130968927};
		STYLEABLE_115_INDEX_0 = 0;
		STYLEABLE_115_INDEX_1 = 1;
		STYLEABLE_115_INDEX_2 = 2;
		STYLEABLE_115_INDEX_3 = 3;
		STYLEABLE_115_INDEX_4 = 4;
		STYLEABLE_115_INDEX_5 = 5;
		STYLEABLE_115_INDEX_6 = 6;
		STYLEABLE_115_INDEX_7 = 7;
		STYLEABLE_115_INDEX_8 = 8;
		STYLEABLE_115_INDEX_9 = 9;
		STYLEABLE_116 = new int[]{2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130969621,
				2130969629, 2130969696, 2130969697};
		// Only positions 2 to 6 get assignments below. STYLEABLE_117[STYLEABLE_117_INDEX_6] is
		// 2130969621, and the next entry, 2130969629, is unnamed.
		STYLEABLE_117 = new int[]{16843039, 16843040, 16843840, 2130968672, 2130968688, 2130968916, 2130969621, 2130969629};
		STYLEABLE_117_INDEX_2 = 2;
		STYLEABLE_117_INDEX_3 = 3;
		STYLEABLE_117_INDEX_4 = 4;
		STYLEABLE_117_INDEX_5 = 5;
		STYLEABLE_117_INDEX_6 = 6;
		// Position 1, holding 16842788, is the one position that has no assignment below. INDEX_5
		// gives 2130969143 and INDEX_22 gives 2130969879.
		STYLEABLE_118 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969143, 2130969144, 2130969246, 2130969247,
				2130969432, 2130969822, 2130969823, 2130969827, 2130969828, 2130969829, 2130969833, 2130969834,
				2130969835, 2130969839, 2130969872, 2130969873, 2130969874, 2130969879};
		STYLEABLE_118_INDEX_0 = 0;
		STYLEABLE_118_INDEX_2 = 2;
		STYLEABLE_118_INDEX_3 = 3;
		STYLEABLE_118_INDEX_4 = 4;
		STYLEABLE_118_INDEX_5 = 5;
		STYLEABLE_118_INDEX_6 = 6;
		STYLEABLE_118_INDEX_7 = 7;
		STYLEABLE_118_INDEX_8 = 8;
		STYLEABLE_118_INDEX_9 = 9;
		STYLEABLE_118_INDEX_10 = 10;
		STYLEABLE_118_INDEX_11 = 11;
		STYLEABLE_118_INDEX_12 = 12;
		STYLEABLE_118_INDEX_13 = 13;
		STYLEABLE_118_INDEX_14 = 14;
		STYLEABLE_118_INDEX_15 = 15;
		STYLEABLE_118_INDEX_16 = 16;
		STYLEABLE_118_INDEX_17 = 17;
		STYLEABLE_118_INDEX_18 = 18;
		STYLEABLE_118_INDEX_19 = 19;
		STYLEABLE_118_INDEX_20 = 20;
		STYLEABLE_118_INDEX_21 = 21;
		STYLEABLE_118_INDEX_22 = 22;
		STYLEABLE_119 = new int[]{2130969656, 2130969657, 2130969658};
		// Worked reads: INDEX_1 gives 2130968613, INDEX_6 gives 2130969008, and INDEX_9 gives
		// 2130969629.
		STYLEABLE_120 = new int[]{16843039, 2130968613, 2130968643, 2130968669, 2130968672, 2130968673, 2130969008, 2130969413,
				2130969621, 2130969629};
		STYLEABLE_120_INDEX_0 = 0;
		STYLEABLE_120_INDEX_1 = 1;
		STYLEABLE_120_INDEX_2 = 2;
		STYLEABLE_120_INDEX_3 = 3;
		STYLEABLE_120_INDEX_4 = 4;
		STYLEABLE_120_INDEX_5 = 5;
		STYLEABLE_120_INDEX_6 = 6;
		STYLEABLE_120_INDEX_7 = 7;
		STYLEABLE_120_INDEX_8 = 8;
		STYLEABLE_120_INDEX_9 = 9;
		STYLEABLE_121 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969559};
		STYLEABLE_122 = new int[]{16842960, 2130968896};
		// Same values and order as STYLEABLE_8, but a separate array object.
		STYLEABLE_123 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		STYLEABLE_124 = new int[]{16843161};
		STYLEABLE_125 = new int[]{2130968961};
		STYLEABLE_126 = new int[]{16843044, 16843045, 16843074, 2130969642, 2130969667, 2130969713, 2130969714, 2130969716,
				2130969830, 2130969831, 2130969832, 2130969871, 2130969881, 2130969882};
		// One entry, named by INDEX_0.
		STYLEABLE_127 = new int[]{2130969907};
		STYLEABLE_127_INDEX_0 = 0;
		STYLEABLE_128 = new int[]{16842754, 16842994, 16843087};
		// Values run from 2130969717 to 2130969738 for positions 0 to 21, then jump: INDEX_22
		// reads 2130969740 and INDEX_26 reads 2130969745.
		STYLEABLE_129 = new int[]{2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724,
				2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732,
				2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969740, 2130969741,
				2130969743, 2130969744, 2130969745};
		STYLEABLE_129_INDEX_0 = 0;
		STYLEABLE_129_INDEX_1 = 1;
		STYLEABLE_129_INDEX_2 = 2;
		STYLEABLE_129_INDEX_3 = 3;
		STYLEABLE_129_INDEX_4 = 4;
		STYLEABLE_129_INDEX_5 = 5;
		STYLEABLE_129_INDEX_6 = 6;
		STYLEABLE_129_INDEX_7 = 7;
		STYLEABLE_129_INDEX_8 = 8;
		STYLEABLE_129_INDEX_9 = 9;
		STYLEABLE_129_INDEX_10 = 10;
		STYLEABLE_129_INDEX_11 = 11;
		STYLEABLE_129_INDEX_12 = 12;
		STYLEABLE_129_INDEX_13 = 13;
		STYLEABLE_129_INDEX_14 = 14;
		STYLEABLE_129_INDEX_15 = 15;
		STYLEABLE_129_INDEX_16 = 16;
		STYLEABLE_129_INDEX_17 = 17;
		STYLEABLE_129_INDEX_18 = 18;
		STYLEABLE_129_INDEX_19 = 19;
		STYLEABLE_129_INDEX_20 = 20;
		STYLEABLE_129_INDEX_21 = 21;
		STYLEABLE_129_INDEX_22 = 22;
		STYLEABLE_129_INDEX_23 = 23;
		STYLEABLE_129_INDEX_24 = 24;
		STYLEABLE_129_INDEX_25 = 25;
		STYLEABLE_129_INDEX_26 = 26;
		// Worked reads: INDEX_4 gives 16842906 and INDEX_10 gives 16843692. Positions 11, 13 and
		// 15 have no assignments below.
		STYLEABLE_130 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130969122, 2130969131, 2130969752, 2130969807};
		STYLEABLE_130_INDEX_0 = 0;
		STYLEABLE_130_INDEX_1 = 1;
		STYLEABLE_130_INDEX_2 = 2;
		STYLEABLE_130_INDEX_3 = 3;
		STYLEABLE_130_INDEX_4 = 4;
		STYLEABLE_130_INDEX_5 = 5;
		STYLEABLE_130_INDEX_6 = 6;
		STYLEABLE_130_INDEX_7 = 7;
		STYLEABLE_130_INDEX_8 = 8;
		STYLEABLE_130_INDEX_9 = 9;
		STYLEABLE_130_INDEX_10 = 10;
		STYLEABLE_130_INDEX_12 = 12;
		STYLEABLE_130_INDEX_14 = 14;
		STYLEABLE_131 = new int[]{2130969802};
		STYLEABLE_131_INDEX_0 = 0;
		// Worked reads: INDEX_6 gives 16843098, INDEX_7 gives 2130968709, and INDEX_24 gives
		// 2130969018.
		STYLEABLE_132 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968709, 2130968710,
				2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718,
				2130968719, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130969018,
				2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969032,
				2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969040, 2130969041, 2130969050,
				2130969147, 2130969148, 2130969149, 2130969150, 2130969160, 2130969162, 2130969164, 2130969165,
				2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969547, 2130969548, 2130969549,
				2130969561, 2130969562, 2130969563, 2130969621, 2130969629, 2130969677, 2130969678, 2130969679,
				2130969680, 2130969681, 2130969682, 2130969683, 2130969709, 2130969710, 2130969711};
		STYLEABLE_132_INDEX_0 = 0;
		STYLEABLE_132_INDEX_1 = 1;
		STYLEABLE_132_INDEX_2 = 2;
		STYLEABLE_132_INDEX_3 = 3;
		STYLEABLE_132_INDEX_4 = 4;
		STYLEABLE_132_INDEX_5 = 5;
		STYLEABLE_132_INDEX_6 = 6;
		STYLEABLE_132_INDEX_7 = 7;
		STYLEABLE_132_INDEX_8 = 8;
		STYLEABLE_132_INDEX_9 = 9;
		STYLEABLE_132_INDEX_10 = 10;
		STYLEABLE_132_INDEX_11 = 11;
		STYLEABLE_132_INDEX_12 = 12;
		STYLEABLE_132_INDEX_13 = 13;
		STYLEABLE_132_INDEX_14 = 14;
		STYLEABLE_132_INDEX_15 = 15;
		STYLEABLE_132_INDEX_16 = 16;
		STYLEABLE_132_INDEX_17 = 17;
		STYLEABLE_132_INDEX_18 = 18;
		STYLEABLE_132_INDEX_19 = 19;
		STYLEABLE_132_INDEX_20 = 20;
		STYLEABLE_132_INDEX_21 = 21;
		STYLEABLE_132_INDEX_22 = 22;
		STYLEABLE_132_INDEX_23 = 23;
		STYLEABLE_132_INDEX_24 = 24;
		STYLEABLE_132_INDEX_25 = 25;
		STYLEABLE_132_INDEX_26 = 26;
		STYLEABLE_132_INDEX_27 = 27;
		STYLEABLE_132_INDEX_28 = 28;
		STYLEABLE_132_INDEX_29 = 29;
		STYLEABLE_132_INDEX_30 = 30;
		STYLEABLE_132_INDEX_31 = 31;
		STYLEABLE_132_INDEX_32 = 32;
		STYLEABLE_132_INDEX_33 = 33;
		STYLEABLE_132_INDEX_34 = 34;
		STYLEABLE_132_INDEX_35 = 35;
		STYLEABLE_132_INDEX_36 = 36;
		STYLEABLE_132_INDEX_37 = 37;
		STYLEABLE_132_INDEX_38 = 38;
		STYLEABLE_132_INDEX_39 = 39;
		STYLEABLE_132_INDEX_40 = 40;
		STYLEABLE_132_INDEX_41 = 41;
		STYLEABLE_132_INDEX_42 = 42;
		STYLEABLE_132_INDEX_43 = 43;
		STYLEABLE_132_INDEX_44 = 44;
		STYLEABLE_132_INDEX_45 = 45;
		STYLEABLE_132_INDEX_46 = 46;
		STYLEABLE_132_INDEX_47 = 47;
		STYLEABLE_132_INDEX_48 = 48;
		STYLEABLE_132_INDEX_49 = 49;
		STYLEABLE_132_INDEX_50 = 50;
		STYLEABLE_132_INDEX_51 = 51;
		STYLEABLE_132_INDEX_52 = 52;
		STYLEABLE_132_INDEX_53 = 53;
		STYLEABLE_132_INDEX_54 = 54;
		STYLEABLE_132_INDEX_55 = 55;
		STYLEABLE_132_INDEX_56 = 56;
		STYLEABLE_132_INDEX_57 = 57;
		STYLEABLE_132_INDEX_58 = 58;
		STYLEABLE_132_INDEX_59 = 59;
		// Positions 60 and 61 are skipped. STYLEABLE_132[STYLEABLE_132_INDEX_62] is 2130969677.
		STYLEABLE_132_INDEX_62 = 62;
		STYLEABLE_132_INDEX_63 = 63;
		STYLEABLE_132_INDEX_64 = 64;
		STYLEABLE_132_INDEX_65 = 65;
		STYLEABLE_132_INDEX_66 = 66;
		STYLEABLE_132_INDEX_67 = 67;
		STYLEABLE_132_INDEX_68 = 68;
		STYLEABLE_132_INDEX_69 = 69;
		STYLEABLE_132_INDEX_70 = 70;
		STYLEABLE_132_INDEX_71 = 71;
		// Three entries, all named. INDEX_2 reads 2130969027.
		STYLEABLE_133 = new int[]{16842804, 2130969026, 2130969027};
		STYLEABLE_133_INDEX_0 = 0;
		STYLEABLE_133_INDEX_1 = 1;
		STYLEABLE_133_INDEX_2 = 2;
		// Positions 5 to 10 hold 2130968899 to 2130968904, the same six values found at positions
		// 3 to 8 of STYLEABLE_1.
		STYLEABLE_134 = new int[]{16842927, 16843072, 2130968727, 2130968831, 2130968832, 2130968899, 2130968900, 2130968901,
				2130968902, 2130968903, 2130968904, 2130969354, 2130969356, 2130969414, 2130969424, 2130969491,
				2130969492, 2130969559, 2130969704, 2130969706, 2130969707, 2130969843, 2130969847, 2130969848,
				2130969849, 2130969850, 2130969851, 2130969852, 2130969854, 2130969855};
		// Eight entries, all named. INDEX_6 reads 16843087 and INDEX_7 reads 2130968672.
		STYLEABLE_135 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968672};
		STYLEABLE_135_INDEX_0 = 0;
		STYLEABLE_135_INDEX_1 = 1;
		STYLEABLE_135_INDEX_2 = 2;
		STYLEABLE_135_INDEX_3 = 3;
		STYLEABLE_135_INDEX_4 = 4;
		STYLEABLE_135_INDEX_5 = 5;
		STYLEABLE_135_INDEX_6 = 6;
		STYLEABLE_135_INDEX_7 = 7;
		// Holds the run 16843552 to 16843560, which also appears within STYLEABLE_61, and ends
		// with 2130969883.
		STYLEABLE_136 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
				16843770, 16843840, 2130969883};
		STYLEABLE_137 = new int[]{16842960, 2130968661, 2130968892, 2130968893, 2130969003, 2130969258, 2130969478, 2130969533,
				2130969675, 2130969884, 2130969886};
		STYLEABLE_138 = new int[]{2130968896, 2130969588, 2130969589, 2130969590, 2130969591};
		STYLEABLE_139 = new int[]{16842752, 16842970, 2130969518, 2130969521, 2130969818};
		STYLEABLE_140 = new int[]{16842964, 2130968672, 2130968673};
		STYLEABLE_141 = new int[]{16842948};
		// The last assignment of the block. Once it finishes, every declared field has its single
		// value, and class initialization completes.
		STYLEABLE_142 = new int[]{16842960, 16842994, 16842995};
	}
}
