/*
 * Lets a type expose a string id that can be both read and reassigned.
 */
package dev.torderix.memo.models

interface Identifiable {
    var id: String
}
