/*
 * Item key function that gives null for every item, whatever is passed in.
 */
package com.eltenor.app.ui.screens

private val defaultItemKey: (Any?) -> Any? = { null }
