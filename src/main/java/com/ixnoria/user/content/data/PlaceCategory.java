/*
 * Fixed list of thirteen place categories, GENERIC first, then specific kinds.
 */
package com.ixnoria.user.content.data;

public enum PlaceCategory
{
    GENERIC, HOME, WORK, SCHOOL, HOTEL, FITNESS, BEAUTY, NATURAL, ENTERTAINMENT, STORE, BAR, COFFEE_TEA, RESTAURANT
}
