package com.inmobi.monetization;

/**
 * Stand-in for the InMobi SDK, which cannot be had here: its request error type. The stand-in
 * never fails a request, so it names no codes.
 */
public enum IMErrorCode
{
}
