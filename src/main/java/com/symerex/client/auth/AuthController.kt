package com.symerex.client.auth

/**
 * The signed-in account. Sign-in itself is outside this module: whoever signs in sets the token.
 */
class AuthController(val accessToken: String)
