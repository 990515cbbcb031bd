/*
 * Extends Apache HttpClient's BasicCookieStore unchanged, adding no fields or methods.
 */
package com.belrorix.database.cookies;

import org.apache.http.impl.client.BasicCookieStore;

public class SoundboardCookieStore extends BasicCookieStore
{

}
