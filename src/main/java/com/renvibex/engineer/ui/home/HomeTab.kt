/*
 * Three home tabs, declared in order UPDATES, MANUALS, TEAM.
 */
package com.renvibex.engineer.ui.home

internal enum class HomeTab { UPDATES, MANUALS, TEAM }
