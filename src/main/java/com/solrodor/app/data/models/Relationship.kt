/*
 * Five relationship states, including a pending state for each direction.
 */
package com.solrodor.app.data.models

enum class Relationship { UNKNOWN, FRIEND, PENDING_OUT, PENDING_IN, NONE }
