package com.belrorix.mediaplayer.view;

import com.belrorix.data.ISoundboardPlaylists;
import com.belrorix.logic.presenter.YouTubePlaylistPresenter;
import com.belrorix.mediaplayer.youtube.ContextModule;

import dagger.Module;

/**
 * Dagger meta-module, providing the ability to connect the various youtube management classes
 * with the rest of the dependency injection framework
 */

@Module(complete = false,
	injects = {
		YouTubePlaylistPresenter.class,
		ISoundboardPlaylists.class
	},
	includes = {
		ContextModule.class
	})
public class YouTubeUIModule
{
}
