// Stand-in for the wheel picker library's (obfuscated) picker type: which fields the dialog asks for.
package com.jzxiang.pickerview.c;

public enum a_2 {
    ALL, YEAR_MONTH_DAY, YEAR_MONTH, HOURS_MINS, WEEK_YEAR
}
