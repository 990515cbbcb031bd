/*
 * Sends a new comment on an update to the server as a JSON POST and hands the created Comment back
 * to a listener. The constructor fixes the target URL and the comment text. run() builds the body
 * and sends it through a StreamProcessor, and PostCommentHandle turns the response text into a
 * Comment. Each failure is logged and reported through listener.onFailure, and only stream errors
 * pass their exception along.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.Comment;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class PostComment extends SoundboardRunnable<Comment> {
	/**
	 * Filled with the update id, so id "42" gives the path /updates/42/comments.
	 */
	protected static final String SOUNDBOARD_PATH = "/updates/%s/comments";
	protected String mUrl = "";
	protected String mComment;
	
	public PostComment(SoundboardServer server, String pUpdateID, String pComment, SoundboardListener<Comment> listener) {
		super(server, listener);
		
		String aPath = String.format(SOUNDBOARD_PATH, pUpdateID);
				
		try {
			// The five-argument URI constructor quotes illegal characters in the path, and the
			// empty query string still adds a trailing "?" to the URL. If building fails, mUrl
			// stays empty and mComment is left unset.
			mUrl = new URI("https", server.getServer(), aPath, "", null).toURL().toString();
			mComment = pComment;
		} catch (MalformedURLException e) {
			Log.e("PostComment", "URI", e);
		} catch (URISyntaxException e) {
			Log.e("PostComment", "URI", e);
		}
	}

	@Override
	public void run() {
		StreamProcessor<Comment> aProcessor = new StreamProcessor<Comment>(mUrl, new PostCommentHandle());
		setupHeader(aProcessor);
		
		try {
			JSONObject aObject = new JSONObject();
			aObject.put("comment", mComment);
			// The body is the JSON text, for example {"comment":"nice"}, sent as UTF-8.
			StringEntity aEntity = new StringEntity(aObject.toString(), "application/json", "UTF-8");
			aEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
			
			// The JSON content type is also added as a request header on the processor, besides
			// the entity's own header.
			aProcessor.addRequestHeader("Content-Type", "application/json");
			Comment aComment = aProcessor.processInputStream(aEntity);
			listener.onSuccess(aComment);
		}
		catch (JSONException e) {
			Log.e("PostComment", "JSON Error", e);
			listener.onFailure("JSON Error", null);
		} catch (UnsupportedEncodingException e) {
			Log.e("PostComment", "Unsupported Encoding", e);
			listener.onFailure("Unsupported Encoding", null);
		} catch (StreamException e) {
			Log.e("PostComment", "StreamExcpetion", e);
			listener.onFailure("StreamExcpetion", e);
		}
	}
	
	static class PostCommentHandle extends AbstractStreamHandler<Comment> {

		@Override
		public StreamType getType() {
			return StreamType.POST_TYPE;
		}

		@Override
		public Comment processInputStream(InputStream is, long contentLength)
				throws StreamException {
			try {
				String aJSONString = readInputStream(is);
				JSONObject aObject = new JSONObject(aJSONString);
				return new Comment(aObject);
			} catch (JSONException e) {
				Log.e("PostComment", "JSON Error", e);
			} catch (IOException e) {
				Log.e("PostComment", "IO Error", e);
			}
			
			// Reached only after a read or parse error, so run() then passes null to onSuccess.
			return null;
		}		
	}
}
