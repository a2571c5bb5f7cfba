/*
 * Extends Pane without adding members, so it only marks a type.
 */
package com.cyvanor.cloudservices.presentation.navigation

interface ListPane : Pane
