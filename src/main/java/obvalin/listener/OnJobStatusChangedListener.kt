/*
 * Reports whether a job was accepted, with its nullable task and position.
 */
package obvalin.listener

import obvalin.model.NewTask

interface OnJobStatusChangedListener {
    fun changeJobStatus(isAccept: Boolean, task: NewTask?, position: Int)
}
