package com.parse;

/**
 * The session a file upload is started in; the upload chain only hands it down.
 */
class ParseSession
{
}
