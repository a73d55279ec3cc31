package com.parse;

/**
 * STAND-IN (plain): Parse's users and sign-in would outgrow the pieces here, and the app signs no
 * one in to Parse, so there is no current user and no session token.
 */
class ParseCore
{
    static ParseObject getCurrentUser()
    {
        return null;
    }

    static String getCurrentSessionToken()
    {
        return null;
    }
}
