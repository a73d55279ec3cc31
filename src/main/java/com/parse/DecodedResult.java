package com.parse;

/**
 * What a decoder makes of a field's encoded change.
 */
interface DecodedResult
{
}
