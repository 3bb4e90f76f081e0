/*
 * Carries an invitee's name, email and mobile as plain non-null strings.
 */
package com.renvibex.engineer.ui.team

data class InviteDetails(val name: String, val email: String, val mobile: String)
