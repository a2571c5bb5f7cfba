/*
 * Common NavKey supertype that paneEntry requires for keys it registers.
 */
package com.cyvanor.cloudservices.presentation.navigation

import androidx.navigation3.runtime.NavKey

interface Pane : NavKey
