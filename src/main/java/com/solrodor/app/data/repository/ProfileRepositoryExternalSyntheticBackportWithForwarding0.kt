/*
 * Declares an empty class with no fields, methods or state.
 */
package com.solrodor.app.data.repository

class ProfileRepositoryExternalSyntheticBackportWithForwarding0
