/*
 * Keeps up to size items in insertion order: pull takes from the front, so items leave first-in
 * first-out, and push evicts the oldest when full.
 */
package Collections

class Stack<T>(val size: Int) {

    var items = mutableListOf<T>()
    var itCounter = 0

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    fun count(): Int {
        return items.size
    }

    override fun toString(): String {
        return items.toString()
    }

    fun push(element: T){
        if(items.size == size){
            pull()
        }
        items.add(element)
    }

    fun pull(): T? {

        if(isEmpty()){return null}

        return items.removeAt(0)

    }

    fun remove(item: T){
        items.remove(item)
    }

    fun toList(): List<T> {
        // Returns a copy, so callers can't alter items through it.
        return items.toMutableList()
    }

}
