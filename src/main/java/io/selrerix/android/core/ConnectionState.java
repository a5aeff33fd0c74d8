/*
 * Four connection states: idle, connecting, connected and stopped.
 */
package io.selrerix.android.core;

enum ConnectionState {
    IDLE, CONNECTING, CONNECTED, STOPED
}
