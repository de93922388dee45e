/*
 * Requires implementers to expose a mutable integer position.
 */
package dev.torderix.memo.models

interface Sortable {
    var position: Int
}
