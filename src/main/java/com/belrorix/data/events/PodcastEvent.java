/*
 * Empty bus message posted whenever a podcast source total changes.
 */
package com.belrorix.data.events;

public class PodcastEvent {

}
