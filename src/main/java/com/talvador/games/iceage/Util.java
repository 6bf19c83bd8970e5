/*
 * Shared static state for the game: images, fonts, tones, the graphics manager, level and nut
 * counters, and the settings kept in the record store "rms" as three records (1 highscore, 2
 * level, 3 sound flag). preloadResources() loads the title-screen assets, loadResources() reads
 * the settings and loads everything else, and dumpResources() saves the settings and drops all
 * references. random() draws from its own 48-bit generator.
 */
package com.talvador.games.iceage;

import com.nokia.mid.sound.Sound;
import com.talvador.games.nokia.GraphicObjectManager;
import com.talvador.games.nokia.SoundPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Util{
	public static Image scratSheet;
	public static Image scrat_shadow;
	public static Image smallBerg;
	public static Image largeBerg;
	public static Image hole;
	public static Image nut;
	public static Image ripplesSheet;
	public static Image icicle;
	public static Image geyserSheet;
	public static Image smoke;
	public static Image rhole;
	public static Image lhole;

	public static Image island;
	public static Image landSheet;
	public static Image waterSheet;
	public static Image stalac;
	public static Image cave2Sheet,cave3Sheet,cave4Sheet;
	public static Image waterfallSheet;

	public static Image hud_panel, hud_nut, hud_digitsSheet;
	public static Image credits,gameOver;
	public static Image title;
	public static GraphicObjectManager gfxManager;
	/**
	 * Seeded from the clock when the class loads, so each run produces a different sequence.
	 */
	private static long seed = System.currentTimeMillis();

	public static Sound good;
	public static Sound bad;
	public static Sound beep;
	
	
	private static SoundPlayer soundPlayer;


	/**
	 * Counts resources loaded so far. rhole and lhole share one increment, so a full load ends at
	 * 25.
	 */
	public static int counter;
	public static Font smallFont,titleFont;

	static int highscore;
	static boolean sound;

	/**
	 * Prints the error and returns null if the image cannot be loaded, so a missing file shows up
	 * as a null field rather than as an exception.
	 */
	public static Image loadImage(String filename)
	{
		try
		{
			Image ret=null;
            ret=Image.createImage(filename);
			return ret;
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		return null;
	}

	/**
	 * Each value goes into its own fresh stream, so each record holds exactly one value: 4 bytes
	 * for an int, 1 for the boolean. setRecord only replaces records that already exist, so
	 * loadResources() must have created records 1 to 3 first.
	 */
	public static void saveOptions()
	{

		try
		{
			RecordStore rs = RecordStore.openRecordStore("rms", true);

            byte[] record;

			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			DataOutputStream dstream = new DataOutputStream(bstream);
			dstream.writeInt(highscore);

			record = bstream.toByteArray();
			rs.setRecord(1, record, 0, bstream.toByteArray().length);

			bstream=null;
			dstream=null;

			bstream = new ByteArrayOutputStream();
			dstream = new DataOutputStream(bstream);
			dstream.writeInt(level);

			record = bstream.toByteArray();
			rs.setRecord(2, record, 0, bstream.toByteArray().length);

			bstream=null;
			dstream=null;
			
			bstream = new ByteArrayOutputStream();
			dstream = new DataOutputStream(bstream);
			dstream.writeBoolean(sound);

			record = bstream.toByteArray();
			rs.setRecord(3, record, 0, bstream.toByteArray().length);

			bstream=null;
			dstream=null;

			rs.closeRecordStore();
			rs=null;

		}
		catch (Exception e){ System.out.println(e); }
	}

	/**
	 * Loads only what the title and credits screens need, ahead of the full load.
	 */
	public static void preloadResources()
	{

		credits=loadImage("/res/publisher.png");

		title=loadImage("/res/title.png");
		titleFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		smallFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	}

	public static void loadResources()
	{
		counter=0;
		try
		{
			RecordStore rs = RecordStore.openRecordStore("rms", true);

            byte[] record;


			// On first run, three empty records reserve ids 1 to 3 for saveOptions(), and the
			// defaults are used.
			if(rs.getNumRecords() == 0)
			{
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				highscore = 0;
				level=1;
				sound=true;
				rs.closeRecordStore();
			}
			else
			{
				record = rs.getRecord(1);
				// An empty placeholder record that was never written reads back as null, so the
				// default is kept.
				if (record != null)
				{

					ByteArrayInputStream bstream = new ByteArrayInputStream(record);
					DataInputStream dstream = new DataInputStream(bstream);

					highscore = dstream.readInt();

					dstream = null;
					bstream = null;

				}
				else {highscore = 0;}

				record = rs.getRecord(2);

				if (record != null)
				{

					ByteArrayInputStream bstream = new ByteArrayInputStream(record);
					DataInputStream dstream = new DataInputStream(bstream);

					level = dstream.readInt();

					dstream = null;
					bstream = null;

				}
				else level=1;

				record = rs.getRecord(3);

				if (record != null)
				{

					ByteArrayInputStream bstream = new ByteArrayInputStream(record);
					DataInputStream dstream = new DataInputStream(bstream);

					sound = dstream.readBoolean();

					dstream = null;
					bstream = null;

				}
				else sound=true;				

				rs.closeRecordStore();
				rs=null;
			}

		}
		catch (Exception e){ System.out.println(e); }

		// Created outside the try, so the images still load even when reading the record store
		// fails.
		gfxManager=new GraphicObjectManager();
      
		scratSheet=loadImage("/res/scrat.png");counter++;
		geyserSheet=loadImage("/res/geyser.png");counter++;	
		smoke=loadImage("/res/smoke.png");counter++;
		rhole=loadImage("/res/rhole_gfx.png");
		lhole=loadImage("/res/lhole_gfx.png");counter++;
		island=loadImage("/res/rock2.png"); counter++;
		scrat_shadow=loadImage("/res/shadow.png"); counter++;
		smallBerg=loadImage("/res/berg2.png");counter++;
		largeBerg=loadImage("/res/berg1.png"); counter++;
		hole=loadImage("/res/hole.png"); counter++;
		nut=loadImage("/res/acorn.png"); counter++;
		ripplesSheet=loadImage("/res/ripples.png");counter++;
		icicle=loadImage("/res/icicle.png");counter++;

		landSheet=loadImage("/res/land.png");counter++;
		waterSheet=loadImage("/res/water.png");counter++;

		stalac=loadImage("/res/stalac.png");counter++;
		cave2Sheet=loadImage("/res/p2.png"); counter++;
		cave3Sheet=loadImage("/res/p3.png"); counter++;
		cave4Sheet=loadImage("/res/p4.png"); counter++;
		waterfallSheet=loadImage("/res/fall.png"); counter++;

		hud_panel=loadImage("/res/HUD.png"); counter++;
		hud_nut=loadImage("/res/HUD_acorn.png"); counter++;	
		hud_digitsSheet=loadImage("/res/HUD_numbers.png"); counter++;

		gameOver=loadImage("/res/over.png"); counter++;		
		
        soundPlayer=new SoundPlayer();

        // A single 523 Hz tone lasting 100 ms.
        beep=new Sound(523, 100);
       
        // Tone sequences in the Nokia tone format. Scrat plays good when it picks up or delivers a
        // nut and bad when it dies.
        byte[] gd={2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 15, 28, 70, 7, 32, 106, 6, 32, 106, 7, 32, 69, -128, 0};
        good=new Sound(gd,Sound.FORMAT_TONE);counter++;
        
        byte[] bd={2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 11, 28, 70, 6, 32, 102, 5, 32, 69, -128, 0};
        bad=new Sound(bd,Sound.FORMAT_TONE);counter++;
        
        

		System.out.println("counter == "+counter);
	}

	/**
	 * Saves the settings first, then releases every cached resource so it can be collected.
	 * preloadResources() and loadResources() must run again before any game object is built.
	 */
	public static void dumpResources()
	{
		saveOptions();

		scratSheet=null;
		scrat_shadow=null;
		smallBerg=null;
		largeBerg=null;
		hole=null;
		nut=null;
		ripplesSheet=null;

		geyserSheet=null;
		smoke=null;
		icicle=null;

		rhole=null;
		lhole=null;

		island=null;
		landSheet=null;
		waterSheet=null;

		stalac=null;
		cave2Sheet=null;
		cave3Sheet=null;
		cave4Sheet=null;
		waterfallSheet=null;

		title=null;
		credits=null;
		gameOver=null;

		hud_panel=null;
		hud_nut=null;
		hud_digitsSheet=null;
		
		
		good=null;
		bad=null;
		beep=null;
		soundPlayer=null;

		smallFont=null;
		titleFont=null;

		gfxManager=null;
	}

	/**
	 * level is persisted as record 2, and collectedNuts is raised by Scrat on each delivery.
	 */
	public static int level=1;
	public static int totalNuts=0;
	public static int collectedNuts=0;
	public static int targetNuts=0;

	public static int totalScore=0;

	public static long duration=0;

	/**
	 * Takes a 16-bit draw (0 to 65535) modulo range, giving 0 to range-1; random(2) gives 0 or 1.
	 * range must be positive.
	 */
	static public int random(int range)
	{
		int ret=next16();
		ret%=range;
		return ret;
	}


	private static void setSeed(long seed)
	{
		seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
	}

	private static int next16()
	{
		return nextBits(16);
	}

	// 48-bit linear congruential generator
	private static int nextBits(int bits)
	{
		long u=seed;
		// Uses the same multiplier, increment and 48-bit mask as java.util.Random and returns the
		// top bits of the new state, so nextBits(16) is below 65536 and never negative.
		u = (u * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		seed = (long)u;
		return (int) (u >>> (48 - bits));
	}
}
