/*
 * Empty bus message posted whenever a video source total changes.
 */
package com.belrorix.data.events;

public class VideoEvent {

}
