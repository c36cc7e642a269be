/*
 * Common base for the app's activities, adding nothing to ToolbarActivity's toolbar and progress
 * handling.
 */
package com.velnoza.rocket

import app.ui.ToolbarActivity

abstract class BaseActivity : ToolbarActivity()
