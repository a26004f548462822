/*
 * An interface with no members, usable only as a type marker.
 */
package io.flutter.view

interface i_2
