package com.talvador.games.iceage;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
	@Test
	public void showsTheCreditsFirst() throws Exception {
		Phone.start();
		IntroScreen credits = (IntroScreen) Phone.await(IntroScreen.class, 2000);
		assertSame(GameData.creditsSprites, credits.pixels);
	}
}
