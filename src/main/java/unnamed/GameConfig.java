/*
 * Declares shared constants and lookup tables: single-bit flags and two-bit key masks, small
 * numeric codes, a 240 by 320 screen size, and arrays of names, stats, frame data, menus, items
 * and rewards. Many tables run in parallel and must keep equal lengths. There are 21 rows for the
 * fighter, enemy, drop and skill-cost tables, 23 for the weapon tables, 49 for the title and
 * reward tables, and 50 for questAreaTable, commissionTable, statValueTable and stageModes.
 * cjkCharWidth is the only field that calls a method, Font.getFont with system face, plain style
 * and small size, so it is evaluated when the interface is first initialized.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 游戏配置常量接口
 */
public interface GameConfig {
    /** 中文字符宽度 */
    int cjkCharWidth = Font.getFont(0, 0, 8).charWidth('国');
    /**
     * lineHeight, like every literal primitive field here, is a compile-time constant that javac
     * copies into each class that reads it, so a changed value takes effect only after those
     * classes are recompiled. cjkCharWidth above is not such a constant and is read from the
     * device font at run time.
     */
    int lineHeight = 22;
    /**
     * Being negative, this value cannot collide with any row index of the tables below, all of
     * which start at 0.
     */
    int noneValue = -1;
    /**
     * Each flagBitN equals 1 << N, so OR-ing several builds a set and AND-ing with one tests its
     * bit; for example flagBit2 | flagBit5 is 36, and 36 & flagBit2 is 4, which is non-zero.
     */
    int flagBit0 = 0x1; // 1<<0
    int flagBit1 = 0x2; // 1<<1
    int flagBit2 = 0x4; // 1<<2
    int flagBit3 = 0x8; // 1<<3
    int flagBit4 = 0x10; // 1<<4
    int flagBit5 = 32; // 1<<5
    int flagBit6 = 64; // 1<<6
    int flagBit7 = 128; // 1<<7
    int flagBit8 = 0x100; // 1<<8
    int flagBit9 = 0x200; // 1<<9
    /**
     * flagBit10 and flagBit10Alias hold the same value, as do the three flagBit16 and three
     * flagBit17 fields below; no two of them can be case labels in one switch, since duplicate
     * labels do not compile.
     */
    int flagBit10 = 1024;
    int flagBit10Alias = 1024; // 1<<10
    int flagBit11 = 2048; // 1<<11
    int flagBit12 = 0x1000; // 1<<12
    int flagBit13 = 0x2000; // 1<<13
    int flagBit14 = 0x4000; // 1<<14
    int flagBit15 = 0x8000; // 1<<15
    int flagBit16 = 65536;
    int flagBit17 = 131072;
    int flagBit18 = 262144; // 1<<18
    int flagBit19 = 524288; // 1<<19
    int flagBit16Alias = 65536; // 1<<16
    int flagBit17Alias = 131072; // 1<<17
    int flagBit16Second = 65536;
    int flagBit17Second = 131072;
    /**
     * Each key mask joins two flagBit values and no two masks share a bit, so x & keyLeft is
     * non-zero when either of its bits is set, and a single bit never matches two keys: 16 &
     * keyLeft is 16 while 16 & keyRight is 0. keyFire uses bit 18, so it needs int storage.
     */
    int keyLeft = 16400; // (1<<14)|(1<<4)
    int keyRight = 32832; // (1<<15)|(1<<6)
    int keyUp = 4100; // (1<<12)|(1<<2)
    int keyDown = 8448; // (1<<13)|(1<<8)
    int keyFire = 262176; // (1<<18)|(1<<5)
    /**
     * Several names share values: stateInvalid and stateCancelled are both -1, stateActive,
     * stateRunning and stateStep1 are all 1, and stateIdle and stateStart are 0, so a stored byte
     * cannot tell those names apart.
     */
    byte stateIdle = 0;
    byte stateInvalid = -1;
    byte stateActive = 1;
    byte stateCancelled = -1;
    byte stateRunning = 1;
    byte stateStart = 0;
    byte stateStep1 = 1;
    byte stateStep2 = 2;
    byte stateStep3 = 3;
    byte stateStep4 = 4;
    byte stateStep5 = 5;
    byte stateStep6 = 6;
    byte stateStep7 = 7;
    byte stateStep8 = 8;
    byte modeNormal = 0;
    byte modeAlt = 1;
    byte modeThird = 2;
    /**
     * These are shorts, but Java does arithmetic on them in int, so storing a sum or product back
     * into a short needs an explicit cast.
     */
    short screenWidth = 240;
    short screenHeight = 320;
    byte tabFirst = 0;
    byte tabSecond = 1;
    /**
     * The slot constants are declared out of order but cover 0 to 7 with exactly one name per
     * value.
     */
    int slotZero = 0;
    int slotFive = 5;
    int slotThree = 3;
    int slotSix = 6;
    int slotTwo = 2;
    int slotSeven = 7;
    int slotOne = 1;
    int slotFour = 4;
    byte kindOne = 1;
    byte kindZero = 0;
    byte levelThirty = 30;
    byte levelThirtyOne = 31;
    byte levelThirtyTwo = 32;
    byte levelThirtyThree = 33;
    byte dirZero = 0;
    byte dirOne = 1;
    byte dirTwo = 2;
    byte dirThree = 3;
    byte dirFour = 4;
    byte dirFive = 5;
    byte typeZero = 0;
    byte typeOne = 1;
    byte typeTwo = 2;
    byte typeThree = 3;
    byte typeFour = 4;
    byte typeFive = 5;
    byte typeSix = 6;
    byte tierTwo = 2;
    byte tierThree = 3;
    byte tierFive = 5;
    byte tierSix = 6;
    byte tierSeven = 7;
    // clang-format off
    byte[][] knockbackTable = {{0, 0, 0, 0, 0, 0}, {3, 20, 0, 0, -5, 0}, {24, 16, 0, -3, -8, 0}, {24, 24, 0, -3, -8, 0}, {0, 0, 0, 0, 0, 0}};
    /**
     * flagZeroAlt and flagOneAlt repeat flagZero and flagOne; the other flags are 4 to 9 and 16,
     * and no name here has the value 2, 3 or 10 to 15.
     */
    byte flagZero = 0;
    byte flagOne = 1;
    byte flagZeroAlt = 0;
    byte flagOneAlt = 1;
    byte flagFour = 4;
    byte flagFive = 5;
    byte flagSix = 6;
    byte flagSeven = 7;
    byte flagEight = 8;
    byte flagNine = 9;
    byte flagSixteen = 16;
    byte buttonZero = 0;
    byte buttonOne = 1;
    byte buttonTwo = 2;
    byte buttonThree = 3;
    byte buttonFour = 4;
    /**
     * optionThree is declared before optionTwo, but the values still run 0 to 3 without gaps.
     */
    byte optionZero = 0;
    byte optionOne = 1;
    byte optionThree = 3;
    byte optionTwo = 2;
    byte choiceZero = 0;
    byte choiceOne = 1;
    byte choiceTwo = 2;
    byte choiceThree = 3;
    byte choiceFour = 4;
    byte pageZero = 0;
    byte pageOne = 1;
    byte pageTwo = 2;
    byte pageThree = 3;
    byte pageFour = 4;
    byte pageFive = 5;
    /**
     * Interface fields are implicitly public static final. For arrays only the reference is final,
     * so a write to an element is seen by every reader. This table has 21 names, the same count as
     * enemyStatsTable, dropTable, skillCostTable and the ids 0 to 20 below.
     */
    String[] fighterNameTable = {"无双", "蓝衣飞贼", "青蛙", "黄牛蛙", "凌波", "木偶", "分身", "凌丽", "公孙胜", "乌狼王", "盾兵", "强盗", "猎户", "弩手", "大灰狼", "黄金蛙", "红青蛙", "赤血蛙", "红衣杀手", "黑衣刺客", "西门庆"};
    /**
     * Each id selects the same position in every 21-row table; idTen, for example, picks {600, 35,
     * 40, 5, 0} in enemyStatsTable and {2, 10, 6, 15} in dropTable.
     */
    byte idZero = 0;
    byte idOne = 1;
    byte idTwo = 2;
    byte idThree = 3;
    byte idFour = 4;
    byte idFive = 5;
    byte idSix = 6;
    byte idSeven = 7;
    byte idEight = 8;
    byte idNine = 9;
    byte idTen = 10;
    byte idEleven = 11;
    byte idTwelve = 12;
    byte idThirteen = 13;
    byte idFourteen = 14;
    byte idFifteen = 15;
    byte idSixteen = 16;
    byte idSeventeen = 17;
    byte idEighteen = 18;
    byte idNineteen = 19;
    byte idTwenty = 20;
    /**
     * Each row holds five shorts. Only row 0 has a non-zero fifth value, 200. The largest first
     * value is 12000 in row 17, inside the short limit of 32767; a literal above that limit would
     * not compile here.
     */
    short[][] enemyStatsTable = {{200, 0, 20, 5, 200}, {350, 20, 30, 40, 0}, {100, 0, 15, 0, 0}, {4000, 20, 40, 20, 0}, {4000, 100, 80, 20, 0}, {700, 0, 100, 20, 0}, {300, 120, 90, 20, 0}, {4000, 125, 90, 20, 0}, {6000, 125, 80, 20, 0}, {3000, 50, 50, 20, 0}, {600, 35, 40, 5, 0}, {200, 5, 20, 0, 0}, {200, 0, 25, 0, 0}, {250, 25, 30, 15, 0}, {300, 20, 30, 10, 0}, {400, 60, 40, 5, 0}, {400, 0, 100, 20, 0}, {12000, 50, 70, 20, 0}, {700, 40, 50, 40, 0}, {1000, 60, 70, 40, 0}, {3800, 100, 60, 40, 0}};
    /**
     * Three entries, so valid indexes are 0 to 2.
     */
    int[] colorPalette = {0, 0xff0000, 0x00ff00};
    /**
     * Five groups of 39, 3, 6, 16 and 2 entries, each entry exactly four shorts; because the group
     * sizes differ, a loop over one group must use that group's own length.
     */
    short[][][] mapLayoutTable = {{{5, 0, 198, 10}, {5, 0, 10, 10}, {5, 0, 57, 10}, {5, 0, 104, 10}, {5, 0, 151, 10}, {5, 0, 151, 279}, {5, 0, 104, 279}, {5, 0, 57, 279}, {5, 0, 10, 279}, {19, 0, 0, 0}, {19, 1, 0, 278}, {19, 2, 200, 0}, {19, 3, 200, 278}, {8, 0, 40, 0}, {8, 0, 71, 0}, {8, 1, 40, 310}, {5, 0, 198, 279}, {8, 1, 71, 310}, {8, 5, 241, 40}, {8, 5, 241, 103}, {8, 6, 0, 114}, {8, 6, 0, 178}, {7, 0, 20, 41}, {7, 0, 72, 41}, {9, 0, 148, 41}, {7, 0, 146, 41}, {7, 0, 20, 274}, {7, 0, 94, 274}, {7, 0, 146, 274}, {8, 0, 146, 0}, {23, 0, 10, 10}, {23, 2, 197, 10}, {8, 4, 0, 178}, {8, 4, 0, 204}, {8, 5, 241, 178}, {8, 5, 241, 235}, {8, 1, 146, 310}, {23, 1, 10, 254}, {23, 3, 197, 254}}, {{7, 0, 11, 0}, {7, 0, 86, 0}, {7, 0, 156, 0}}, {{11, 0, 0, 0}, {11, 2, 98, 0}, {9, 1, 12, 0}, {9, 1, 55, 0}, {9, 0, 12, 14}, {9, 0, 55, 14}}, {{8, 4, 0, 17}, {8, 5, 240, 19}, {19, 0, 0, 0}, {19, 1, 0, 69}, {19, 5, 240, 0}, {19, 7, 240, 111}, {8, 0, 41, 0}, {8, 0, 116, 0}, {8, 0, 125, 0}, {8, 1, 41, 101}, {8, 1, 116, 101}, {8, 1, 124, 101}, {10, 0, 10, 10}, {10, 1, 10, 80}, {10, 3, 194, 80}, {10, 2, 194, 10}}, {{35, 0, 0, 0}, {36, 0, 29, 1}}};
    /**
     * Three rows of four bytes; the last two values are negative in every row.
     */
    byte[][] spriteFrameTableA = {{6, 0, -45, -90}, {7, 0, -16, -48}, {0, 0, -25, -73}};
    /**
     * Six pairs; every first value, 57 to 183, is below screenWidth, and every second value, 108
     * to 275, is below screenHeight.
     */
    short[][] frogPadTable = {{128, 173}, {183, 245}, {97, 275}, {57, 244}, {63, 120}, {176, 108}};
    /**
     * Entries 0 to 5 hold one four-byte row and entries 6 to 8 hold two, and entries 5 to 8 all
     * begin with the same row {3, 0, 81, -55}, so each entry must be walked by its own length.
     */
    byte[][][] animationTableA = {{{0, 0, -35, -77}}, {{1, 0, -42, -81}}, {{2, 0, -49, -89}}, {{4, 0, -58, -97}}, {{3, 0, -62, -102}}, {{3, 0, 81, -55}}, {{3, 0, 81, -55}, {2, 0, 86, -38}}, {{3, 0, 81, -55}, {1, 0, 85, -38}}, {{3, 0, 81, -55}, {0, 0, 85, -38}}};
    /**
     * The first list has five steps and the second four; the last byte of every step is 2 in the
     * first list and 1 in the second.
     */
    byte[][][] animationTableB = {{{0, 0, 0, 2}, {1, 0, 0, 2}, {2, 0, 0, 2}, {3, 0, 0, 2}, {4, 0, 0, 2}}, {{0, 0, 0, 1}, {1, 0, 0, 1}, {2, 0, 0, 1}, {3, 0, 0, 1}}};
    /**
     * Has 65 entries of three or four rows of four shorts, and the first row of every entry is all
     * zeros. The first values of dropSequenceTable's steps run from 0 to 64, one per entry here,
     * so adding or removing an entry moves every later index out of line with those values.
     */
    short[][][] dropFrameTable = {{{0, 0, 0, 0}, {-8, -8, 9, 7}, {34, 0, -9, -9}}, {{0, 0, 0, 0}, {-8, -8, 9, 7}, {33, 0, -9, -9}}, {{0, 0, 0, 0}, {-8, -8, 9, 7}, {32, 0, -9, -9}}, {{0, 0, 0, 0}, {-8, -8, 9, 7}, {31, 0, -9, -9}}, {{0, 0, 0, 0}, {-8, -8, 9, 7}, {30, 0, -9, -9}}, {{0, 0, 0, 0}, {-6, -6, 5, 5}, {14, 0, -7, -7}}, {{0, 0, 0, 0}, {-7, -8, 7, 6}, {29, 0, -8, -9}}, {{0, 0, 0, 0}, {-9, -9, 9, 6}, {15, 0, -10, -11}}, {{0, 0, 0, 0}, {-8, -9, 9, 6}, {4, 0, -11, -13}}, {{0, 0, 0, 0}, {-3, -3, 2, 2}, {42, 0, -4, -4}}, {{0, 0, 0, 0}, {-6, -7, 5, 4}, {13, 0, -7, -8}}, {{0, 0, 0, 0}, {-7, -11, 7, 8}, {43, 0, -8, -12}}, {{0, 0, 0, 0}, {-7, -11, 7, 8}, {44, 0, -8, -12}}, {{0, 0, 0, 0}, {-9, -7, 9, 4}, {7, 0, -10, -8}}, {{0, 0, 0, 0}, {-9, -14, 13, 9}, {2, 0, -12, -16}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {47, 0, -15, -13}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {47, 0, -15, -13}, {12, 0, -16, -14}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {47, 0, -15, -13}, {11, 0, -16, -14}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {46, 0, -15, -13}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {12, 0, -16, -14}, {46, 0, -15, -13}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {11, 0, -16, -14}, {46, 0, -15, -13}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {45, 0, -15, -13}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {45, 0, -15, -13}, {12, 0, -16, -14}}, {{0, 0, 0, 0}, {-14, -12, 12, 8}, {11, 0, -16, -14}, {45, 0, -15, -13}}, {{0, 0, 0, 0}, {-7, -9, 8, 5}, {40, 0, -8, -10}}, {{0, 0, 0, 0}, {-7, -9, 8, 5}, {39, 0, -8, -10}}, {{0, 0, 0, 0}, {-6, -8, 4, 5}, {20, 0, -7, -9}}, {{0, 0, 0, 0}, {-9, -9, 11, 5}, {38, 0, -10, -10}}, {{0, 0, 0, 0}, {-6, -8, 4, 5}, {21, 0, -6, -9}}, {{0, 0, 0, 0}, {-9, -9, 11, 5}, {37, 0, -10, -10}}, {{0, 0, 0, 0}, {-7, -9, 8, 6}, {36, 0, -8, -10}}, {{0, 0, 0, 0}, {-10, -8, 9, 5}, {41, 0, -11, -11}}, {{0, 0, 0, 0}, {-7, -9, 7, 6}, {24, 0, -8, -10}}, {{0, 0, 0, 0}, {-7, -9, 7, 6}, {23, 0, -8, -10}}, {{0, 0, 0, 0}, {-7, -9, 7, 6}, {22, 0, -8, -10}}, {{0, 0, 0, 0}, {-7, -9, 7, 6}, {25, 0, -8, -10}}, {{0, 0, 0, 0}, {-7, -9, 7, 6}, {26, 0, -8, -10}}, {{0, 0, 0, 0}, {-7, -9, 7, 6}, {27, 0, -8, -10}}, {{0, 0, 0, 0}, {-9, -13, 9, 10}, {10, 0, -6, -6}, {1, 0, -10, -15}}, {{0, 0, 0, 0}, {-9, -13, 9, 10}, {9, 0, -6, -6}, {1, 0, -10, -15}}, {{0, 0, 0, 0}, {-9, -13, 9, 10}, {8, 0, -6, -6}, {1, 0, -10, -15}}, {{0, 0, 0, 0}, {-6, -2, 7, 9}, {6, 0, -6, -1}}, {{0, 0, 0, 0}, {-6, -2, 7, 9}, {5, 0, -6, -1}}, {{0, 0, 0, 0}, {-11, -11, 12, 9}, {3, 0, -12, -14}, {5, 0, -6, 0}}, {{0, 0, 0, 0}, {-9, -14, 8, 9}, {35, 0, -10, -15}, {6, 0, -6, -1}}, {{0, 0, 0, 0}, {-8, -11, 8, 8}, {19, 0, -10, -18}, {6, 0, -6, -1}}, {{0, 0, 0, 0}, {-6, -5, 7, 9}, {28, 0, -9, -20}, {6, 0, -6, -1}}, {{0, 0, 0, 0}, {-8, -14, 14, 11}, {0, 0, -10, -16}}, {{0, 0, 0, 0}, {-8, -14, 14, 11}, {0, 0, -10, -16}, {16, 0, -11, -17}}, {{0, 0, 0, 0}, {-8, -14, 14, 11}, {0, 0, -10, -16}, {17, 0, -11, -17}}, {{0, 0, 0, 0}, {-8, -14, 14, 11}, {0, 0, -10, -16}, {18, 0, -11, -17}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {48, 0, -20, -14}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {49, 0, -20, -13}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {50, 0, -20, -14}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {51, 0, -20, -14}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {52, 0, -19, -11}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {53, 0, -17, -12}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {54, 0, -17, -12}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {55, 0, -16, -12}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {56, 0, -17, -7}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {57, 0, -20, -12}}, {{0, 0, 0, 0}, {-9, -10, 10, 8}, {58, 0, -11, -12}}, {{0, 0, 0, 0}, {-6, -11, 4, 9}, {59, 0, -7, -12}}, {{0, 0, 0, 0}, {-3, -11, 2, 9}, {60, 0, -3, -12}}, {{0, 0, 0, 0}, {-5, -10, 5, 9}, {59, 2, -6, -12}}};
    /**
     * Has 48 lists of one to six four-byte steps. Every step ends in 1, and the third byte is -10
     * except in the ten one-step lists for 51 to 60, where it is 0. The three four-step lists
     * starting at 32, 35 and 38, and the list starting at 47, go out and back (32, 33, 34, 33).
     * The lists for 41 to 46 and 61 to 64 only run forward.
     */
    byte[][][] dropSequenceTable = {{{0, 0, -10, 1}}, {{1, 0, -10, 1}}, {{2, 0, -10, 1}}, {{3, 0, -10, 1}}, {{4, 0, -10, 1}}, {{5, 0, -10, 1}}, {{6, 0, -10, 1}}, {{7, 0, -10, 1}}, {{8, 0, -10, 1}}, {{9, 0, -10, 1}}, {{10, 0, -10, 1}}, {{11, 0, -10, 1}}, {{12, 0, -10, 1}}, {{13, 0, -10, 1}}, {{14, 0, -10, 1}}, {{15, 0, -10, 1}}, {{15, 0, -10, 1}, {16, 0, -10, 1}}, {{15, 0, -10, 1}, {17, 0, -10, 1}}, {{18, 0, -10, 1}}, {{18, 0, -10, 1}, {19, 0, -10, 1}}, {{19, 0, -10, 1}, {20, 0, -10, 1}}, {{21, 0, -10, 1}}, {{21, 0, -10, 1}, {22, 0, -10, 1}}, {{22, 0, -10, 1}, {23, 0, -10, 1}}, {{24, 0, -10, 1}}, {{25, 0, -10, 1}}, {{26, 0, -10, 1}}, {{27, 0, -10, 1}}, {{28, 0, -10, 1}}, {{29, 0, -10, 1}}, {{30, 0, -10, 1}}, {{31, 0, -10, 1}}, {{32, 0, -10, 1}, {33, 0, -10, 1}, {34, 0, -10, 1}, {33, 0, -10, 1}}, {{35, 0, -10, 1}, {36, 0, -10, 1}, {37, 0, -10, 1}, {36, 0, -10, 1}}, {{38, 0, -10, 1}, {39, 0, -10, 1}, {40, 0, -10, 1}, {39, 0, -10, 1}}, {{41, 0, -10, 1}, {42, 0, -10, 1}, {43, 0, -10, 1}, {44, 0, -10, 1}, {45, 0, -10, 1}, {46, 0, -10, 1}}, {{47, 0, -10, 1}, {48, 0, -10, 1}, {49, 0, -10, 1}, {50, 0, -10, 1}, {49, 0, -10, 1}, {48, 0, -10, 1}}, {{51, 0, 0, 1}}, {{52, 0, 0, 1}}, {{53, 0, 0, 1}}, {{54, 0, 0, 1}}, {{55, 0, 0, 1}}, {{56, 0, 0, 1}}, {{57, 0, 0, 1}}, {{58, 0, 0, 1}}, {{59, 0, 0, 1}}, {{60, 0, 0, 1}}, {{61, 0, -10, 1}, {62, 0, -10, 1}, {63, 0, -10, 1}, {64, 0, -10, 1}}};
    /**
     * Thirteen rows whose lengths range from 2 to 7, so an index into a row must stay below that
     * row's own length; eight rows end with the same label "返回".
     */
    String[][] menuLabelTable = {{"储物箱", "武器", "技能", "物品", "状态", "任务", "返回"}, {"锻造", "购买材料", "聊天", "返回"}, {"购买", "出售", "聊天", "返回"}, {"接受任务", "聊天", "返回"}, {"学习技能", "射蛙大会", "聊天", "返回"}, {"使用物品", "装备物品"}, {"生命", "内力", "爆击", "攻击", "防御", "武器"}, {"查看任务", "放弃任务"}, {"菜鸟难度", "凡人难度", "强人难度", "英雄难度", "无双难度"}, {"紧急商店", "技能", "物品", "状态", "任务", "返回"}, {"继续游戏", "游戏设置", "游戏帮助", "回主菜单"}, {"放弃本局", "返回"}, {"技能", "物品", "状态", "任务", "返回"}};
    /**
     * Rows hold 10, 10, 10, 10 and 9 values and together list every number from 0 to 48 exactly
     * once. That is the same range as the 49 entries of questTitleTable, rewardTable and
     * hardRewardTable. Any walk over a row must use that row's own length.
     */
    byte[][] questChapterTable = {{0, 14, 15, 16, 17, 18, 19, 20, 1, 2}, {3, 21, 22, 23, 24, 25, 26, 27, 4, 5}, {6, 28, 29, 30, 31, 32, 33, 34, 7, 8}, {9, 35, 36, 37, 38, 39, 40, 41, 10, 11}, {42, 43, 44, 45, 46, 47, 48, 12, 13}};
    /**
     * Each constant equals the number in its name, so itemIdThirtySeven is 37, the first id listed
     * in weaponTierTable.
     */
    byte itemIdZero = 0;
    byte itemIdOne = 1;
    byte itemIdTwo = 2;
    byte itemIdThree = 3;
    byte itemIdFour = 4;
    byte itemIdFive = 5;
    byte itemIdSix = 6;
    byte itemIdSeven = 7;
    byte itemIdEight = 8;
    byte itemIdNine = 9;
    byte itemIdTen = 10;
    byte itemIdEleven = 11;
    byte itemIdTwelve = 12;
    byte itemIdThirteen = 13;
    byte itemIdFourteen = 14;
    byte itemIdFifteen = 15;
    byte itemIdSixteen = 16;
    byte itemIdSeventeen = 17;
    byte itemIdEighteen = 18;
    byte itemIdNineteen = 19;
    byte itemIdTwenty = 20;
    byte itemIdTwentyOne = 21;
    byte itemIdTwentyTwo = 22;
    byte itemIdTwentyThree = 23;
    byte itemIdTwentyFour = 24;
    byte itemIdTwentyFive = 25;
    byte itemIdTwentySix = 26;
    byte itemIdTwentySeven = 27;
    byte itemIdTwentyEight = 28;
    byte itemIdTwentyNine = 29;
    byte itemIdThirty = 30;
    byte itemIdThirtyOne = 31;
    byte itemIdThirtyTwo = 32;
    byte itemIdThirtyThree = 33;
    byte itemIdThirtyFour = 34;
    byte itemIdThirtyFive = 35;
    byte itemIdThirtySix = 36;
    byte itemIdThirtySeven = 37;
    byte itemIdThirtyEight = 38;
    byte itemIdThirtyNine = 39;
    byte itemIdForty = 40;
    byte itemIdFortyOne = 41;
    byte itemIdFortyTwo = 42;
    byte itemIdFortyThree = 43;
    byte itemIdFortyFour = 44;
    byte itemIdFortyFive = 45;
    byte itemIdFortySix = 46;
    byte itemIdFortySeven = 47;
    byte itemIdFortyEight = 48;
    byte itemIdFortyNine = 49;
    byte itemIdFifty = 50;
    byte itemIdFiftyOne = 51;
    byte itemIdFiftyTwo = 52;
    byte itemIdFiftyThree = 53;
    byte itemIdFiftyFour = 54;
    byte itemIdFiftyFive = 55;
    byte itemIdFiftySix = 56;
    byte itemIdFiftySeven = 57;
    byte itemIdFiftyEight = 58;
    byte itemIdFiftyNine = 59;
    byte itemIdSixty = 60;
    /**
     * Has 60 names, one for each row of itemPriceTable, so a name and a price row share an index;
     * inserting a name without a matching price row misaligns every later entry.
     */
    String[] itemNameTable = {"铜", "铁", "钢", "银", "金", "珍珠", "水晶", "玉石", "钻石", "小还丹", "大还丹", "酒", "药酒", "华佗仙丹", "千年老参", "连射", "连珠箭", "夜天连箭", "贯穿", "穿心箭", "疾风穿射", "箭雨", "落雨箭", "流星箭雨", "蛙眼", "黄金眼", "狼牙", "狼爪", "铁碎牙", "钢狼爪", "影子戒指", "影子项链", "黄耀石", "赤瞳石", "青龙宝珠", "红莲水晶", "玄武神符", "铁弓", "蛮弓", "猎弓", "落雁弓", "雪之华", "霜之伤", "残影弓", "绝影弓", "青蛙弓", "天狼", "天狼星", "天狼凶星", "碧水蛙鸣", "龙吟", "翠龙吻", "凤凰弓", "绯红逐日", "穿云碧水", "天雷闪", "苍穹神雷", "无双轰龙弓", "无双霸龙弓", "无双神龙弓"};
    /**
     * The six values are distinct single bits, 1 << 0 to 1 << 5, so any of them can be OR-ed into
     * one byte without overlap; for example 1 | 8 is 9.
     */
    byte elementOne = 1;
    byte elementTwo = 2;
    byte elementFour = 4;
    byte elementEight = 8;
    byte elementSixteen = 16;
    byte elementThirtyTwo = 32;
    /**
     * Every row has three shorts. The third is -128 except in rows 9 to 23: rows 9 to 14 hold 1,
     * 2, 4, 8, 16 and 32, the element values above in that order, and rows 15 to 23 hold 0 to 8
     * once each. Rows 15 to 23 also have 0 as the second value, and rows 32 to 36 have 0 as the
     * first.
     */
    short[][] itemPriceTable = {{100, 10, -128}, {200, 20, -128}, {500, 30, -128}, {2000, 50, -128}, {5000, 100, -128}, {100, 20, -128}, {500, 40, -128}, {200, 30, -128}, {1000, 50, -128}, {200, 20, 1}, {500, 50, 2}, {200, 20, 4}, {500, 50, 8}, {9999, 500, 16}, {9999, 500, 32}, {400, 0, 1}, {2000, 0, 4}, {5000, 0, 7}, {600, 0, 0}, {2000, 0, 3}, {4000, 0, 6}, {800, 0, 2}, {2400, 0, 5}, {6000, 0, 8}, {100, 5, -128}, {700, 20, -128}, {200, 10, -128}, {200, 10, -128}, {1000, 20, -128}, {1000, 20, -128}, {300, 20, -128}, {600, 50, -128}, {0, 50, -128}, {0, 100, -128}, {0, 500, -128}, {0, 500, -128}, {0, 500, -128}, {100, 10, -128}, {200, 20, -128}, {300, 30, -128}, {500, 50, -128}, {600, 80, -128}, {800, 80, -128}, {600, 80, -128}, {800, 80, -128}, {1000, 100, -128}, {1000, 120, -128}, {1500, 150, -128}, {2000, 200, -128}, {2200, 220, -128}, {3000, 300, -128}, {5000, 500, -128}, {6000, 600, -128}, {10000, 1000, -128}, {10000, 1000, -128}, {15000, 1500, -128}, {20000, 2000, -128}, {22000, 2200, -128}, {25000, 2500, -128}, {30000, 3000, -128}};
    /**
     * Five int values; the last, 16711680, is 0xff0000, the same as colorPalette[1], and it lies
     * beyond the short range, so this table has to stay int.
     */
    int[] rarityColorTable = {0, 40467, 15615, 9635318, 16711680};
    /**
     * Five groups of 4, 5, 6, 3 and 5 ids that together list 37 to 59 in ascending order, each
     * exactly once. That is 23 ids, the same count as the rows of forgeTargetTable,
     * skillLevelTable, weaponStatTable and forgeRecipeTable.
     */
    byte[][] weaponTierTable = {{37, 38, 39, 40}, {41, 42, 43, 44, 45}, {46, 47, 48, 49, 50, 51}, {52, 53, 54}, {55, 56, 57, 58, 59}};
    /**
     * Has 23 rows, like skillLevelTable and weaponStatTable. All values lie in 38 to 56. The last
     * four rows are empty, so a lookup must handle a zero-length array.
     */
    byte[][] forgeTargetTable = {{38}, {39}, {40}, {41, 43}, {42, 45}, {46, 44}, {44, 45}, {46, 42}, {42, 44, 46}, {47}, {48, 49}, {50}, {50}, {51}, {52}, {53, 54}, {55}, {55}, {56}, new byte[0], new byte[0], new byte[0], new byte[0]};
    /**
     * Has 23 rows, one for each id in weaponTierTable read in order. The first column is the
     * index of the group that holds id 37 + row. For example, row 9 is id 46, which sits in group
     * 2, and the row starts with 2.
     */
    byte[][] skillLevelTable = {{0, 8}, {0, 8}, {0, 7}, {0, 7}, {1, 6}, {1, 6}, {1, 4}, {1, 4}, {1, 0}, {2, 5}, {2, 5}, {2, 5}, {2, 0}, {2, 3}, {2, 3}, {3, 2}, {3, 2}, {3, 0}, {4, 1}, {4, 1}, {4, 9}, {4, 9}, {4, 9}};
    /**
     * Each of the 23 rows holds five values, the same count as attributeNameTable's names and
     * enemyStatsTable's columns; the largest first value is 350, in row 22.
     */
    short[][] weaponStatTable = {{20, 0, 0, 0, 0}, {25, 0, 0, 0, 5}, {30, 5, 0, 0, 5}, {35, 10, 5, 5, 5}, {50, 15, 15, 0, 5}, {60, 20, 15, 0, 5}, {55, 10, 0, 15, 10}, {65, 10, 0, 15, 15}, {70, 10, 0, 0, 10}, {90, 20, 15, 15, 15}, {100, 30, 20, 15, 20}, {110, 30, 20, 20, 25}, {130, 20, 10, 20, 20}, {130, 40, 20, 20, 25}, {140, 45, 30, 30, 25}, {150, 45, 30, 40, 30}, {170, 50, 40, 40, 35}, {175, 30, 20, 40, 30}, {200, 60, 50, 50, 40}, {225, 70, 50, 50, 40}, {300, 70, 50, 50, 40}, {325, 80, 60, 60, 45}, {350, 100, 70, 70, 50}};
    /**
     * Each of the 23 entries pairs two arrays of equal length, so an index that is valid in the
     * first is valid in the second. Every value of 37 or more in a first array is matched by 1 in
     * the second; entry 1, for example, pairs {37, 0} with {1, 10}. Entry 20 is the longest, with
     * six values in each array.
     */
    byte[][][] forgeRecipeTable = {{{0}, {4}}, {{37, 0}, {1, 10}}, {{0, 5}, {10, 5}}, {{39, 0, 5}, {1, 15, 10}}, {{1, 7, 26}, {10, 5, 5}}, {{41, 1, 26, 27}, {1, 20, 10, 10}}, {{1, 7}, {15, 10}}, {{43, 1, 7, 30}, {1, 20, 10, 10}}, {{5, 7, 24}, {20, 15, 10}}, {{42, 44, 28, 29}, {1, 1, 10, 5}}, {{46, 2, 6, 29}, {1, 15, 15, 5}}, {{47, 2, 6, 31}, {1, 20, 20, 5}}, {{45, 6, 25, 32}, {1, 30, 10, 5}}, {{3, 8, 31, 34}, {15, 10, 10, 3}}, {{50, 3, 8, 34}, {1, 30, 15, 10}}, {{3, 4, 8, 35}, {30, 5, 5, 3}}, {{52, 4, 8, 35}, {1, 10, 20, 7}}, {{49, 4, 32, 33}, {1, 10, 10, 5}}, {{53, 54, 36}, {1, 1, 5}}, {{55, 34, 35, 36}, {1, 10, 10, 10}}, {{56, 5, 7, 6, 8, 4}, {1, 90, 70, 50, 30, 20}}, {{57, 30, 28, 32, 33}, {1, 60, 50, 40, 30}}, {{58, 34, 35, 36}, {1, 30, 30, 30}}};
    String[] attributeNameTable = {"攻击", "防御", "体力", "内力", "暴击"};
    /**
     * Each non-empty row has an even length and reads as pairs. Within a row the second value of
     * each pair rises strictly and never exceeds 100; in row 1 the pairs are (1, 10), (30, 20) and
     * (7, 30). First values lie between 0 and 36.
     */
    byte[][] dropTable = {new byte[0], {1, 10, 30, 20, 7, 30}, {24, 10, 5, 20}, {32, 5, 0, 35, 5, 65, 9, 70, 11, 75, 1, 90, 7, 100}, {35, 5, 5, 35, 7, 45, 6, 65, 8, 85, 11, 95, 12, 100}, new byte[0], new byte[0], {35, 10, 0, 25, 1, 45, 2, 70, 3, 80, 4, 85, 10, 95, 12, 100}, {36, 10, 4, 20, 8, 30, 9, 60, 10, 65, 11, 95, 12, 100}, {9, 10, 11, 20, 0, 35, 1, 70, 28, 80, 29, 100}, {2, 10, 6, 15}, {0, 15, 5, 30}, {0, 15, 5, 30}, {1, 15, 7, 25}, {26, 20, 27, 40}, {25, 5, 5, 25, 7, 40, 6, 50}, new byte[0], {32, 20, 33, 25, 5, 45, 7, 65, 6, 80, 8, 90, 9, 95, 11, 100}, {2, 10, 6, 20, 30, 35, 31, 45}, {3, 5, 8, 10, 30, 40, 31, 60}, {34, 10, 0, 20, 1, 30, 2, 40, 5, 50, 7, 60, 6, 70, 9, 90, 10, 100}};
    /**
     * Has 50 values, each from 0 to 9, the same range as the ten indexes of mapNameTable.
     */
    byte[] questAreaTable = {6, 9, 4, 1, 9, 6, 5, 8, 1, 0, 2, 4, 8, 7, 2, 9, 4, 1, 2, 9, 1, 4, 1, 2, 1, 4, 9, 6, 3, 6, 8, 4, 5, 0, 7, 7, 1, 3, 8, 5, 2, 1, 6, 0, 9, 8, 4, 3, 2, 9};
    /**
     * Has 50 entries, like statValueTable and questAreaTable. Both this table and
     * statValueTable end in 0.
     */
    short[] commissionTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 20, 20, 50, 0, 50, 50, 60, 100, 80, 100, 80, 100, 150, 120, 120, 120, 150, 120, 150, 200, 150, 150, 200, 180, 180, 200, 250, 280, 250, 250, 200, 280, 0};
    /**
     * Values reach 768 at index 36, beyond the byte range, so the element type cannot be narrowed
     * to byte.
     */
    short[] statValueTable = {553, 67, 316, 132, 36, 8, 64, 96, 128, 32, 32, 256, 64, 32, 6, 65, 3, 19, 55, 67, 64, 316, 72, 392, 132, 316, 8, 240, 128, 32, 744, 16, 152, 96, 728, 32, 768, 256, 64, 64, 32, 512, 32, 256, 32, 64, 256, 256, 48, 0};
    byte regionZero = 0;
    byte regionOne = 1;
    byte regionTwo = 2;
    /** 0=任务完成，1=任务放弃，2=任务失败 */
    String[] questResultTextTable = {"任务完成！回城倒计时。", "任务放弃！回城计时。", "任务失败！回城计时。"};
    /**
     * Two rows of seven ints each; levelTierTable below also has seven entries, holding only the
     * values 1, 2 and 6.
     */
    int[][] colorPairTable = {{15557428, 16561772, 16155209, 15557428, 11997708, 9178901, 15350587}, {4381278, 9699176, 7204451, 4381278, 2272138, 560502, 6864302}};
    byte[] levelTierTable = {1, 2, 1, 1, 1, 1, 6};
    String[] mapNameTable = {"醉仙楼", "狮子楼", "云盘洞", "野狼窟", "冰雪崖", "寒冰岭", "黑水潭", "乱泥岗", "二龙山", "黑风寨"};
    /**
     * Five amounts in strictly increasing order, from 50 to 1000.
     */
    int[] moneyStepTable = {50, 100, 200, 500, 1000};
    /**
     * Five entries of six four-short rows. Rows 2 to 5 always start with 25; their second value is
     * 0 in rows 2 and 3 and 5 in rows 4 and 5. The first row is non-zero only in entry 2, {-16,
     * -16, 16, 16}, and the second row is always zeros.
     */
    short[][][] playerFrameTable = {{{0, 0, 0, 0}, {0, 0, 0, 0}, {25, 0, -12, -1}, {25, 0, 4, -1}, {25, 5, 0, -12}, {25, 5, 0, 4}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {25, 0, -13, -1}, {25, 0, 5, -1}, {25, 5, 0, -13}, {25, 5, 0, 5}}, {{-16, -16, 16, 16}, {0, 0, 0, 0}, {25, 0, -16, -1}, {25, 0, 8, -1}, {25, 5, 0, -16}, {25, 5, 0, 8}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {25, 0, -16, -1}, {25, 0, 8, -1}, {25, 5, 0, -16}, {25, 5, 0, 8}}, {{0, 0, 0, 0}, {0, 0, 0, 0}, {25, 0, -15, -1}, {25, 0, 7, -1}, {25, 5, 0, -15}, {25, 5, 0, 7}}};
    /**
     * Lists of 2, 1 and 4 steps, with every step ending in 1; the third list runs 2, 3, 1, 0
     * rather than in ascending order.
     */
    byte[][][] effectFrameTable = {{{0, 0, 0, 1}, {1, 0, 0, 1}}, {{4, 0, 0, 1}}, {{2, 0, 0, 1}, {3, 0, 0, 1}, {1, 0, 0, 1}, {0, 0, 0, 1}}};
    /**
     * Five rows of six shorts; rows 3 and 4 have 128 as the second value where rows 0 to 2 have
     * 30.
     */
    short[][] contestTable = {{24, 30, 100, 3, 50, 0}, {22, 30, 130, 6, 80, 65}, {23, 30, 160, 15, 80, 150}, {21, 128, 120, 100, 500, 100}, {20, 128, 160, 300, 500, 150}};
    /**
     * Has 50 rows. Only rows 0 to 13 and row 49 hold more than the single value 1, so reading
     * index 1 or later needs a length check. The first value is 1 in exactly rows 14 to 49, and in
     * rows 0 to 13 the second value equals the row index. Those 14 rows line up with the 14
     * questTitleTable titles that start with an asterisk. The fourth values present run 14 to 22
     * in row order, and row 49 holds 23 and 24.
     */
    byte[][] stageModes = {{0, 0, 0, 14}, {0, 1, 0}, {2, 2, 2}, {0, 3, 2}, {0, 4, 2}, {2, 5, 3, 15},
            {0, 6, 6}, {0, 7, 5, 16}, {2, 8, 7, 17}, {0, 9, 5, 18}, {0, 10, 5, 19}, {2, 11, 8, 20},
            {0, 12, 6, 21}, {2, 13, 5, 22}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1},
            {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1},
            {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1, 23, 0, 24}};
    // clang-format on
    String[] questTitleTable = {"*青蛙等着瞧", "*强盗的逆袭", "*勇者斗恶狼", "*天上有贼", "*官兵别嚣张",
            "*老人与蛙", "*孤高一匹狼 ", "*飞贼王路过", "*幕后黑手", "*爆炎之女王", "*公孙胜的救赎", "*红莲之公主",
            "*反叛的公孙胜", "*苍龙之涅磐", "青蛙总动员", "强盗会武术", "狩猎的季节", "铜矿危机", "珍珠项链", "食物的战争",
            "前后夹击", "重返狼穴", "弩手出动", "铁矿危机", "贼喊捉贼", "狼的诱惑", "绝密潜入", "玉石夺还", "巨蛙来袭",
            "黄金之星", "钢怎样炼成", "乌狼王之怒", "抢山登陆战", "杀手本能", "爱美之心", "红色要塞", "刺客的信条",
            "梦幻之银", "美女与炸弹", "杀戮集市", "钻石星辰", "美女与禽兽", "双蛙奇兵", "交叉火力", "龙之逆鳞",
            "入云神龙", "妹妹也疯狂", "刺客学园", "黄金眼"};
    /**
     * These are 1 << 0 to 1 << 4; buffDurations and statusEffectNameTable below also have five
     * entries each. OR-ing all five gives 31, which still fits a byte.
     */
    byte bitMaskOne = 1;
    byte bitMaskTwo = 2;
    byte bitMaskFour = 4;
    byte bitMaskEight = 8;
    byte bitMaskSixteen = 16;
    /**
     * Entry 1 is 30 and the others are 100; as bytes, the values must stay at or below 127.
     */
    byte[] buffDurations = {100, 30, 100, 100, 100};
    String[] statusEffectNameTable = {"中毒", "眩晕", "减速", "反向", "封技"};
    byte indexZero = 0;
    byte indexOne = 1;
    byte indexTwo = 2;
    byte indexThree = 3;
    byte indexFour = 4;
    byte indexFive = 5;
    byte indexSix = 6;
    byte indexSeven = 7;
    byte indexEight = 8;
    byte indexNine = 9;
    byte indexTen = 10;
    byte indexEleven = 11;
    byte indexTwelve = 12;
    byte indexThirteen = 13;
    byte indexFourteen = 14;
    byte indexFifteen = 15;
    /**
     * Has 21 rows, like dropTable. The empty rows are at the same indexes, 0, 5, 6 and 16,
     * in both tables, so a reader of either table must accept a zero-length row there. The first
     * value is 1 in every other row except row 10, which has 3, and row 15, which has 5.
     */
    short[][] skillCostTable = {new short[0], {1, 10}, {1, 2}, {1, 20}, {1, 30}, new short[0], new short[0], {1, 50}, {1, 50}, {1, 20}, {3, 10}, {1, 5}, {1, 5}, {1, 10}, {1, 10}, {5, 10}, new short[0], {1, 25}, {1, 10}, {1, 15}, {1, 30}};
    /**
     * Has 24 strings, so valid indexes are 0 to 23.
     */
    String[] tipTextTable = {"把技能和物品装备到快捷栏，可以使战斗更加轻松。", "钱用光了，就去做些不需要委托金的任务吧。", "交任务所需要的物品必须要放到背包里带过去哟。", "和头目战斗时，千万不要吝惜自己身上的回复道具。", "如果有任务打不过，可以先做别的任务。等打造出更好的武器再去挑战。", "随时整理背包和储物箱，是一个很好的习惯。", "射蛙场在高难度下会奖励更好的材料。", "即使任务失败，执行任务时获得的物品也不会消失。", "合理的使用技能，可以取消收招动作，形成更华丽的连击。", "按住攻击或技能快捷键可以连续出招。", "请经常查看小地图，小心别迷路。", "你会连击，敌人也会。永远不要低估你所面对的敌人。", "听说西门庆身上有个青龙宝珠，据说是传世之宝。", "炸弹姐妹凌波凌丽会随身携带红莲水晶，这是凌家的传家宝。", "公孙胜的所有功力都集中在他身上的玄武神符上。", "到花荣那里学习更高级的技能会产生更华丽的效果和更大的杀伤力。", "4星、5星的头目非常厉害，不过战胜他们也更容易得到好东西。", "千年老参和华佗仙丹必须要买，它可以让你的战斗更加安逸。", "有些时候，人品真的很重要……", "连射箭能够用后跳先躲避敌人的进攻再形成连续的反击。", "贯穿箭将敌人贯穿，对一条线上的多个敌人形成很高的伤害。", "落雨箭可以攻击身边所有敌人。是进行自我保护的最好技能。", "如果能力不够，战斗中就不要以一挡百，逐个击破是最安全的办法。", "敌人有视野范围，一个一个引过来杀要比一起杀简单得多。"};
    /**
     * Five rows of 5, 4, 4, 4 and 4 strings; each string opens with a name in full-width brackets
     * followed by a full-width colon.
     */
    String[][] helpTextTable = {{"［安玲儿］：1键使用回复体力道具，3键使用回复内力道具。", "［花荣］：7、9键使用技能，需进入属性面板提前装备。", "［孙二娘］：0键开关小地图，右软键进入属性面板。", "［汤隆］：当你离开一个场景再回来，这里的敌人就会重新刷新。", "［花荣］：没事来射蛙大会玩玩，记得根据当前武器选择合适的难度。"}, {"［公孙胜］：找花荣学习新的技能，你会变得更厉害。", "［孙二娘］：记得多整理背包和储物箱。", "［汤隆］：如果发现敌人很难打，就去锻造更好的武器吧。", "［孙二娘］：即使任务失败或放弃任务，你在任务中得到的物品还是会保留。"}, {"［孙二娘］：敌人有视野范围，打不过的话就一个一个慢慢打。", "［汤隆］：很多技能都可以互相抵消形成强大的连续技。", "［花荣］：射蛙大会里，很多和青蛙有关的材料都会高几率掉落。", "［花荣］：请您支持正版，打击山寨，鄙视破解！"}, {"［安铃儿］：华陀仙丹和千年老参虽然卖得贵，但真的很有用。", "［西门庆］：想要青龙宝珠来找我、想要红莲水晶找凌家姐妹、想要玄武神符找公孙胜。", "［安铃儿］：和头目战斗时，不要吝惜回复道具，安全第一。", "［孙二娘］：把贯穿、连射、箭雨升到最高级都是非常厉害的！"}, {"［孙二娘］：5星的敌人更强大，但是打败他们你会更容易得到好的东西。", "［孙二娘］：异世界的敌人更强，掉率更高，任务奖励更好哟。", "［花荣］：异世界会有更强的武器和更强的敌人！", "［潘金莲］：感谢您的支持，请您随时关注水浒无双的后续作品。"}};
    /**
     * Has 49 rows, like hardRewardTable and questTitleTable, so inserting or removing a row in
     * one table moves every later index out of line with the other two. Every row has an even
     * length of 2, 4 or 6. Most rows start with 60; rows 22, 23, 26 and 39 do not.
     */
    short[][] rewardTable = {{60, 200, 0, 10}, {60, 200, 9, 3}, {60, 300, 1, 10, 26, 5}, {60, 300, 30, 2}, {60, 400, 2, 5}, {60, 500, 32, 2}, {60, 500, 28, 3}, {60, 500, 31, 1}, {60, 600, 34, 1}, {60, 800, 35, 1}, {60, 800, 10, 2, 12, 2}, {60, 800, 35, 1}, {60, 1000, 36, 1}, {60, 1500}, {60, 100}, {60, 200}, {60, 200}, {60, 50, 5, 3}, {60, 50, 0, 5}, {60, 150, 24, 4}, {60, 100}, {60, 200, 26, 2}, {1, 4, 5, 6}, {7, 3}, {60, 250, 27, 2}, {60, 250, 0, 10}, {30, 2}, {60, 200, 1, 8}, {60, 400}, {60, 300, 7, 6}, {60, 350, 6, 2}, {60, 300}, {60, 400, 1, 8}, {60, 300, 31, 1}, {60, 350, 2, 4}, {60, 600}, {60, 500, 3, 1, 8, 1}, {60, 550, 8, 1}, {60, 600}, {2, 5, 6, 5}, {60, 500, 3, 2}, {60, 600}, {60, 800, 24, 10}, {60, 800, 4, 1}, {60, 700, 3, 4}, {60, 750, 4, 1}, {60, 800, 8, 2}, {60, 700, 8, 2}, {60, 800, 4, 1}};
    /**
     * Every one of the 49 rows is exactly {60, n}, with n from 100 to 3000. In rows 0 to 14, n is
     * twice the second value of the same rewardTable row; row 13, for instance, has 3000 against
     * 1500.
     */
    short[][] hardRewardTable = {{60, 400}, {60, 400}, {60, 600}, {60, 600}, {60, 800}, {60, 1000}, {60, 1000}, {60, 1000}, {60, 1200}, {60, 1600}, {60, 1600}, {60, 1600}, {60, 2000}, {60, 3000}, {60, 200}, {60, 300}, {60, 300}, {60, 100}, {60, 100}, {60, 200}, {60, 200}, {60, 400}, {60, 400}, {60, 400}, {60, 500}, {60, 500}, {60, 500}, {60, 400}, {60, 800}, {60, 600}, {60, 700}, {60, 600}, {60, 800}, {60, 600}, {60, 700}, {60, 1200}, {60, 1000}, {60, 1100}, {60, 1200}, {60, 1200}, {60, 1000}, {60, 1200}, {60, 1600}, {60, 1600}, {60, 1400}, {60, 150}, {60, 1600}, {60, 1400}, {60, 1600}};
}
