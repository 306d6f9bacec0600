package beldavel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lang keys of Beldavel's chat replies. Keywords are lower case, because the chat text is
 * lowercased before matching, and the first keyword contained in the text wins.
 */
public final class BeldavelChatResponses {

	public static final Map<String, String[]> KEYWORD_RESPONSES = new LinkedHashMap<>();

	static {
		KEYWORD_RESPONSES.put("beldavel", new String[] {"beldavel.chat.reply.name.1", "beldavel.chat.reply.name.2"});
		KEYWORD_RESPONSES.put("who are you", new String[] {"beldavel.chat.reply.who.1"});
		KEYWORD_RESPONSES.put("hello", new String[] {"beldavel.chat.reply.hello.1"});
		KEYWORD_RESPONSES.put("help", new String[] {"beldavel.chat.reply.help.1"});
		KEYWORD_RESPONSES.put("go away", new String[] {"beldavel.chat.reply.leave.1"});
	}

	public static final String[] MULTIPLAYER_RESPONSES = {
		"beldavel.chat.multiplayer.1",
		"beldavel.chat.multiplayer.2"
	};

	public static final String[] RESPONSES = {
		"beldavel.chat.random.1",
		"beldavel.chat.random.2",
		"beldavel.chat.random.3"
	};

	private BeldavelChatResponses() {
	}
}
