package com.renvibex.engineer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole window content is the EngineerPwaApp composable tree.
        setContent { EngineerPwaApp() }
    }
}
