/*
 * Holds static state used across the game: sprite sheets as short arrays, sounds, a font, the
 * drawable group, level and acorn counters, and the persisted score, level, sound and vibration
 * settings. loadRecords must run first, because it reads or creates the record store, then creates
 * the drawable group and loads every resource. saveRecords writes the four settings back into
 * records 1 to 4. releaseAll saves them and then drops all references. A small linear congruential
 * generator supplies random numbers.
 */
package com.talvador.games.iceage;

import com.nokia.mid.sound.Sound;
import com.talvador.games.nokia.DrawableGroup;
import com.talvador.games.nokia.SoundPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Common game data storage class
 */
public class GameData
{
    //Ressourcen
    public static short[] scratSprites;
    public static short[] shadowSprites;
    public static short[] berg2Sprites;
    public static short[] berg1Sprites;
    public static short[] holeSprites;
    public static short[] acornSprites;
    public static short[] rippleSprites;
    public static short[] icicleSprites;
    public static short[] geyserSprites;
    public static short[] smokeSprites;
    public static short[] recessSprites;
    public static short[] rock2Sprites;

    public static short[] landSprites;
    public static short[] waterSprites;

    public static short[] cave1Sprites;
    public static short[] cave2Sprites;
    public static short[] cave3Sprites;
    public static short[] cave4Sprites;

    public static short[] unusedSprites1;
    public static short[] unusedSprites2;
    public static short[] unusedSprites3;
    public static short[] fallSprites;
    public static short[] lholeSprites;
    public static short[] rholeSprites;

    public static short[] hudSprites;
    public static short[] hudAcornSprites;
    public static short[] hudNumberSprites;

    public static short[] creditsSprites;
    public static short[] titleSprites;
    public static short[] overSprites;
    public static short[] tentSprites;
    public static short[] endSprites;
                                
    /**
     * Drawable group created by loadRecords. Creature adds its sprites here and removes them again
     * in release.
     */
    public static DrawableGroup engine;
    /**
     * Current level, starting at 1. It is saved as record 2, and the main menu offers to continue
     * when it is above 1.
     */
    public static int level = 1;
    public static int progress = 0;
    /**
     * Acorns delivered. Creature increments it on each drop-off at the header.
     */
    public static int acornCount = 0;
    public static int targetAcorns = 0;

    public static int totalScore = 0;
    public static long duration = 0;

    /**
     * Loads a binary data file
     */
    public static short[] loadSprites(String filename, int w, int h)
    {
        // One short per pixel, so a sheet of width w and total height h needs w*h values.
        return readShorts(filename, w*h, 0);
    }
    
    /**
     * Reads length big-endian 16-bit values from a classpath resource. On any exception it prints
     * the exception and returns what it has. That is the array filled so far with zeros after the
     * failed read, or null if the failure comes before the array is created.
     */
    public static short[] readShorts(String filename, int length, int padding)
    {
        short[] data = null;
        try
        {
            // The path is absolute, starting with '/', so it resolves from the root of the JAR. The
            // lookup goes through a class of the game: on Java 9 and later, Object's class finds
            // only resources of its own module.
            InputStream stream = GameData.class.getResourceAsStream(filename);
            DataInputStream dstream = new DataInputStream(stream);
            data = new short[length];
            for (int i = 0; i < length; i++)
            {
                data[i] = dstream.readShort();
            }
            dstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
        return data;
    }

    /**
     * score is the saved best score that the menu shows. It is persisted by saveRecords along with
     * the two flags below.
     */
    static int score;
    static boolean soundOn;
    static boolean vibrationOn;
    
    //RMS

    public static void saveRecords()
    {
        // setRecord only replaces existing records, so records 1 to 4 must already exist, which
        // loadRecords ensures on first run. If one is missing, the exception is caught and
        // printed, and nothing after it is saved.
        try
        {
            RecordStore store = RecordStore.openRecordStore("rms", true);

            // Each value gets its own stream and byte array. writeInt produces 4 bytes and
            // writeBoolean produces 1.
            ByteArrayOutputStream appBStream=new ByteArrayOutputStream();
            DataOutputStream appDStream=new DataOutputStream(appBStream);

            //Score
            appDStream.writeInt(score);
            byte[] buf=appBStream.toByteArray();
            store.setRecord(1, buf, 0, buf.length);
            appBStream=null;
            appDStream=null;

            //Level
            appBStream=new ByteArrayOutputStream();
            appDStream=new DataOutputStream(appBStream);
            appDStream.writeInt(level);
            buf=appBStream.toByteArray();
            store.setRecord(2, buf, 0, buf.length);
            appBStream=null;
            appDStream=null;

            //Sound
            appBStream=new ByteArrayOutputStream();
            appDStream=new DataOutputStream(appBStream);
            appDStream.writeBoolean(soundOn);
            buf=appBStream.toByteArray();
            store.setRecord(3, buf, 0, buf.length);
            appBStream=null;
            appDStream=null;

            //Vibration
            appBStream=new ByteArrayOutputStream();
            appDStream=new DataOutputStream(appBStream);
            appDStream.writeBoolean(vibrationOn);
            buf=appBStream.toByteArray();
            store.setRecord(4, buf, 0, buf.length);
            appBStream=null;
            appDStream=null;

            store.closeRecordStore();
            store=null;
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }        
    }
    
    /**
     * Opens or creates the store and reads the settings, using defaults where needed, then loads
     * all resources. Resource loading comes after the catch, so it runs even if the store fails.
     */
    public static void loadRecords()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("rms", true);
            // A new store is empty, so four empty records are added to get ids 1 to 4 ready for
            // saveRecords, and the defaults are used.
            if(store.getNumRecords() == 0)
            {
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);

                store.closeRecordStore();
                score=0;
                level = 1;
                soundOn = true;
                vibrationOn = true;
            }
            else
            {
                byte[] buf;
                ByteArrayInputStream appBStream;
                DataInputStream appDStream;

                //Score
                buf = store.getRecord(1);
                // A record that was never saved comes back as null and falls back to the default.
                // The same pattern is used for level, sound and vibration.
                if(buf != null)
                {
                    appBStream = new ByteArrayInputStream(buf);
                    appDStream = new DataInputStream(appBStream);
                    score = appDStream.readInt();
                    appBStream = null;
                    appDStream = null;
                }
                else
                    score = 0;

                //Level
                buf = store.getRecord(2);
                if(buf != null)
                {
                    appBStream = new ByteArrayInputStream(buf);
                    appDStream = new DataInputStream(appBStream);
                    level = appDStream.readInt();
                    appBStream = null;
                    appDStream = null;
                }
                else
                    level = 1;

                //Sound
                buf = store.getRecord(3);
                if(buf != null)
                {
                    appBStream = new ByteArrayInputStream(buf);
                    appDStream = new DataInputStream(appBStream);
                    soundOn = appDStream.readBoolean();
                    appBStream = null;
                    appDStream = null;
                }
                else
                    soundOn = true;

                //Vibration
                buf = store.getRecord(4);
                if(buf != null)
                {
                    appBStream = new ByteArrayInputStream(buf);
                    appDStream = new DataInputStream(appBStream);
                    vibrationOn = appDStream.readBoolean();
                    appBStream = null;
                    appDStream = null;
                }
                else
                    vibrationOn = true;

                store.closeRecordStore();
                store = null;
            }
        }
        catch(Exception exception)
        {
            // After a store error, values already read are kept and the rest keep their current
            // values.
            System.out.println(exception);
        }
        
        //Load Game objects
        engine = new DrawableGroup();

        // Sheet heights are frame count times frame height. scrat is 24 by 216, which is 9 frames
        // of 24 rows, or 5184 shorts, matching the Sprite that Creature creates.
        scratSprites = loadSprites("/res/scrat.bin", 24, 216);
        geyserSprites = loadSprites("/res/geyser.bin", 16, 64);
        smokeSprites = loadSprites("/res/smoke.bin", 8, 8);
        recessSprites = loadSprites("/res/recess.bin", 8, 128);
        rock2Sprites = loadSprites("/res/rock2.bin", 16, 16);
        shadowSprites = loadSprites("/res/shadow.bin", 16, 8);
        berg2Sprites = loadSprites("/res/berg2.bin", 16, 24);
        berg1Sprites = loadSprites("/res/berg1.bin", 16, 32);
        holeSprites = loadSprites("/res/hole.bin", 16, 8);
        acornSprites = loadSprites("/res/acorn.bin", 16, 16);
        rippleSprites = loadSprites("/res/ripples.bin", 24, 48);
        icicleSprites = loadSprites("/res/icicle.bin", 8, 16);

        landSprites = loadSprites("/res/land.bin", 8, 168);
        waterSprites = loadSprites("/res/water.bin", 8, 96);
        cave1Sprites = loadSprites("/res/p1.bin", 8, 104);
        cave2Sprites = loadSprites("/res/p2.bin", 8, 120);
        cave3Sprites = loadSprites("/res/p3.bin", 8, 168);
        cave4Sprites = loadSprites("/res/p4.bin", 8, 200);
        fallSprites = loadSprites("/res/fall.bin", 8, 96);
        lholeSprites  = loadSprites("/res/lhole_gfx.bin", 16, 32);
        rholeSprites =  loadSprites("/res/rhole_gfx.bin", 16, 32);

        creditsSprites =  loadSprites("/res/credits.bin", 94, 80);
        titleSprites = loadSprites("/res/title.bin", 96, 64);
        overSprites = loadSprites("/res/over.bin", 94, 80);
        tentSprites = loadSprites("/res/tent.bin", 16, 32);
        endSprites = loadSprites("/res/end.bin", 96, 64);

        hudSprites = loadSprites("/res/HUD.bin", 96, 14);
        hudAcornSprites = loadSprites("/res/HUD_acorn.bin", 8, 8);
        hudNumberSprites = loadSprites("/res/HUD_numbers.bin", 8, 80);
        
        //Load Sound
        soundPlayer = new SoundPlayer();
        
        byte noteData[];
        // Sound(523, 150) builds a plain tone from a frequency in hertz and a duration in
        // milliseconds.
        beepSound = new Sound(523, 150);

        //Collect sound
        noteData = new byte[] {
            2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 
            15, 28, 70, 7, 32, 106, 6, 32, 106, 7, 32, 
            69, -128, 0
        };
        // Both effects are built from tone-format byte sequences. Creature plays each with
        // play(1).
        collectSound = new Sound(noteData, Sound.FORMAT_TONE);
        
        noteData = new byte[] {
             2, 74, 58, 81, -47, -107, -51, -48, 4, 0,
             11, 28, 70, 6, 32, 102, 5, 32, 69, -128, 0
        };
        hitSound = new Sound(noteData, Sound.FORMAT_TONE);

        
        // Small, plain, proportional system font.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void releaseAll()
    {
        // Settings are saved before the references are dropped. After this, loadRecords must run
        // again before any screen uses the resources or engine.
        saveRecords();

        scratSprites = null;
        shadowSprites = null;
        berg2Sprites = null;
        berg1Sprites = null;
        holeSprites = null;
        acornSprites = null;
        rippleSprites = null;
        geyserSprites = null;
        smokeSprites  = null;
        icicleSprites = null;
        recessSprites = null;
        rock2Sprites = null;

        landSprites = null;
        waterSprites = null;
        cave1Sprites = null;
        cave2Sprites = null;
        cave3Sprites = null;
        cave4Sprites = null;

        unusedSprites1 = null;
        unusedSprites2 = null;
        unusedSprites3 = null;
        fallSprites = null;
        lholeSprites = null;
        rholeSprites = null;
        titleSprites = null;
        creditsSprites = null;
        overSprites = null;
        tentSprites = null;
        endSprites = null;

        hudSprites = null;
        hudAcornSprites = null;
        hudNumberSprites = null;

        collectSound = null;
        hitSound = null;
        beepSound = null;
        
        font = null;
        engine = null;
    }

    //SoundPlayer

    private static SoundPlayer soundPlayer;
    public static Sound collectSound;
    public static Sound hitSound;
    public static Sound beepSound;

    
    //Font
    public static Font font;

    // Randoms

    public static int randomBelow(int count)
    {
        // count must be positive. nextRandom returns 0..65535, so the result is in 0..count-1; for
        // example, randomBelow(2) gives 0 or 1, and a count of 0 throws ArithmeticException.
        return nextRandom() % count;
    }

    private static int nextRandom()
    {
        return nextRandomBits(16);
    }

    /**
     * A 48-bit linear congruential step. Operator precedence makes it (seed * multiplier + 11) &
     * mask, which keeps the low 48 bits, and seed >>> (48 - bits), which returns the top 16 bits
     * here, a value in 0..65535.
     */
    private static int nextRandomBits(int bits)
    {
        randomSeed = randomSeed * 25214903917L + 11L & 281474976710655L;
        return (int)(randomSeed >>> 48 - bits);
    }

    /**
     * Seeded from the clock. The first step masks the seed to 48 bits.
     */
    private static long randomSeed = System.currentTimeMillis();
}
