package compat

import androidx.appcompat.app.AppCompatActivity

/**
 * The AppCompat base of the app's activities.
 */
abstract class CompatActivity : AppCompatActivity()
