/*
 * Checks the chat reply tables: "hello" maps to exactly one reply key, every keyword is stored in
 * lowercase, and every key in RESPONSES starts with "beldavel.chat.".
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeldavelChatResponsesTest {
	@Test
	void keywordMapsToReplyKeys() {
		assertEquals(List.of("beldavel.chat.reply.hello.1"), Arrays.asList(BeldavelChatResponses.KEYWORD_RESPONSES.get("hello")));
		for (String keyword : BeldavelChatResponses.KEYWORD_RESPONSES.keySet()) {
			assertEquals(keyword.toLowerCase(), keyword);
		}
		assertTrue(Arrays.stream(BeldavelChatResponses.RESPONSES).allMatch(key -> key.startsWith("beldavel.chat.")));
	}
}
