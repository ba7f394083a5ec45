/*
 * Thrown before a request when the device reports no connection.
 */
package com.cyriro.h

class NetworkException : Exception("A network connection is required")
