package hence.matrix.library.utils

/** The help page whose guided demo is running (0: none): the screens that the demo drives read it and clear it. */
var OPEN_Demonstration: Int = 0
