/*
 * Holds one top-level string constant, PASSWORD, for the service package.
 */
package `in`.norvedex.scheduler.service

const val PASSWORD = "<PASSWORD>"
