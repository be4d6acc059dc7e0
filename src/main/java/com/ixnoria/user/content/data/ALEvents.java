package com.ixnoria.user.content.data;

/**
 * Enum for passing in callback function for client side
 *
 */
public enum ALEvents
{
    /**
     * Callbacks a client can be notified through: errors first, then queries, then account and
     * correction actions.
     */
    GENERAL_ERROR_CALLBACK, SERVER_ERROR_CALLBACK,
    
    USERSTAYS_QUERY_CALLBACK, PLACES_QUERY_CALLBACK, USERSTATS_OF_A_PLACE_CALLBACK, USERSTAY_CANDIDATES_CALLBACK,

    REGISTRATION_CALLBACK, AUTHENTICATE_CALLBACK, CORRECT_USERSTAY_WITH_POI_CALLBACK, CORRECT_USERSTAY_WITH_USER_INPUT_CALLBACK, DELETE_USERSTAY_CALLBACK
}
