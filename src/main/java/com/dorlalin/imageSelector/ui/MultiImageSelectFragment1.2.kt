package com.dorlalin.imageSelector.ui

/**
 * Top-level listener shared by all fragment instances. It is null until set.
 */
var showFileListener: MultiImageSelectFragment1.ShowFileListener? = null
