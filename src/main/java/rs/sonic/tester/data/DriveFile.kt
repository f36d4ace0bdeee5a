/*
 * A Drive file's id and its displayed name.
 */
package rs.sonic.tester.data

data class DriveFile(val id:String, val name:String)
