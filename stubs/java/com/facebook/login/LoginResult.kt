// Stand-in for the Facebook SDK's LoginResult, from a sign-in service that needs Facebook's servers: what a
// successful Facebook login grants.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
