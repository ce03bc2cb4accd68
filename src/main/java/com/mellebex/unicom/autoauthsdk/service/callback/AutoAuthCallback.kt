/*
 * Single-method callback through which the service's operations deliver results.
 */
package com.mellebex.unicom.autoauthsdk.service.callback

interface AutoAuthCallback<T> {
    fun onComplete(result : T)
}
