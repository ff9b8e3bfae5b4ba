package com.solrodor.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick

/** Test helper: the user's steps on screen that the job tests share, each waiting up to 15 s for what it needs. */
interface ComposeSteps {
    val composeRule: ComposeTestRule

    /** Waits until each of [texts] shows. */
    fun shows(vararg texts: String) = texts.forEach { text ->
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Taps the first control labelled [text] once it shows. */
    fun tap(text: String) {
        shows(text)
        composeRule.onAllNodesWithText(text).onFirst().performClick()
    }

    /** Taps the dialog's button whose label holds [text] once it shows (a dialog's buttons can follow its text). */
    fun tapInDialog(text: String) {
        val button = hasText(text, substring = true) and hasClickAction() and hasAnyAncestor(isDialog())
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(button).performClick()
    }
}
