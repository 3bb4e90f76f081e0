/*
 * Holds one person with a nullable last-logged date string and a list of missing-date strings.
 */
package com.renvibex.engineer.ui.team

import com.renvibex.engineer.data.model.Person

data class EngineerTimesheetStatus(val person: Person, val lastLoggedDate: String?, val missingDates: List<String>)
