/*
 * Holds the payment server URL and the task runner that the view models and callbacks here use to
 * queue requests and reports.
 */
package app.pay.ui

import app.core.TaskRunner

object PayConfig {
    var baseUrl: String = "https://pay.service.example"
    var cache = TaskRunner(10)
}
