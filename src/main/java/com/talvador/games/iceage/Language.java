/*
 * Holds the game's German menu, HUD and info-screen text as package-visible constants that display
 * code reads directly, with no instance needed. Non-ASCII letters are spliced in as char codes so
 * the source itself stays ASCII. Labels such as stage, nutsNeeded and total end with ": ", and
 * points starts with a space, so a number can be joined straight onto them.
 */
package com.talvador.games.iceage;

public class Language {
	/**
	 * One long sentence with no line breaks, so any wrapping has to happen where it is drawn.
	 */
	static final String help="Hilf so viele Eicheln wie m"+(char)246+"glich zu sammeln bevor die Zeit vorbei ist. Pro Level gibt es eine Mindestzahl an Eicheln, die Du sammeln mu"+(char)223+"t.";
	static final String paused="Pause";
	static final String returnToGame="Zur"+(char)252+"ck zum Spiel";
	static final String options="Optionen";
	static final String instructions="Anleitung";
	static final String exit="Beenden";
	static final String exitToMainMenu="Hauptmen"+(char)252;
	
	static final String sound="Sound";
	static final String vibration="Vibration";
	static final String light="Licht";

	static final String stage="Level: ";
	static final String theIceCave="Die Eish"+(char)246+"hle";
	static final String theIceRiver="Der Eisflu"+(char)223;
	static final String nutsNeeded="ben"+(char)246+"tigte Eicheln: ";
	static final String nutsCollected="gesammelte Eicheln: ";
	static final String totalNuts="Eicheln gesamt: ";
	static final String total="Gesamt: ";
	
	static final String getReady="Bereit machen!";

	static final String iceAge="Ice Age";
	static final String start="Spiel starten";
	static final String resume="Weiter";
	static final String highscore="Highscore";
	static final String about=(char)220+"ber";
	
	static final String points=" Punkte";
	static final String copyright="Copyright by Example Publishing";
	static final String version="Version ";
	static final String develop="Entwickelt durch Example Studio";

	static final String clear="Zur"+(char)252+"cksetzten";
	
}
