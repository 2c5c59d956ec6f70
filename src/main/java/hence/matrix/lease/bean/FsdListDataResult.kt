/*
 * Wraps a list answer of the loan server, with its items under list.
 */
package hence.matrix.lease.bean

class FsdListDataResult<T>(var list: ArrayList<T>? = null)
