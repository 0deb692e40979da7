/*
 * Runs a first-person raycast game in one window, using GLFW, fixed-function OpenGL and OpenAL.
 * run() builds the window, GL state, textures and sounds, restores the world and player from
 * files, loops until close, then saves and frees everything. Each frame either hands mouse input
 * to the menu object or draws the scene in a fixed order: sky and stars, a CPU-sampled floor, one
 * wall ray per screen column (filling depthBuffer), then labels tested against depthBuffer, then
 * HUD text. castRay shares its results with its caller and drawWall through fields (rayX, rayY,
 * rayDistance, hitSide, hitTile) rather than return values, so the order of those calls matters.
 */
package com.valdatix.game;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.stb.STBImage;

public class game {

	/**
	 * 0 selects the menu branch of runLoop; any other value runs the game branch.
	 */
	public int screen = 0;
	public void setScreen(int v) { screen = v; }
	private MainMenu menu; // initialised in initWindow()
	
	//World
	int chunkSize = 5;
	/**
	 * GLFW cursor handle set by loadCursor and destroyed in run().
	 */
	long cursor;
	/**
	 * Tile lookups go through world.getTile; isWall treats any non-zero tile as solid.
	 */
	ChunkMap world = new ChunkMap(this);
	int[][][] walls = {
	    { // layer 0
	        {1,1,0,1,1},
	        {1,0,0,0,1},
	        {1,0,0,0,1},
	        {1,0,0,0,1},
	        {1,1,1,1,1},
	    },
	    { // layer 1
	        {1,1,0,1,1},
	        {1,0,0,0,1},
	        {0,0,0,0,1},
	        {1,0,0,0,1},
	        {1,1,1,1,1},
	    },
	    { // layer 2
	        {1,1,0,1,1},
	        {1,0,0,0,1},
	        {1,0,0,0,0},
	        {1,0,0,0,1},
	        {1,1,1,1,1},
	    },
	    { // layer 3
	        {1,1,0,1,1},
	        {1,0,0,0,1},
	        {0,0,0,0,0},
	        {1,0,0,0,1},
	        {1,1,1,1,1},
	    },
	};
	/**
	 * Each label is drawn as a camera-facing quad by drawSprites.
	 */
	ArrayList<TextLabel> signs = new ArrayList<TextLabel>();
	/**
	 * Horizontal field of view in degrees, spread across renderWidth columns; O and L change it by
	 * 1 each frame.
	 */
	float fov = 60f;
	float pitch = 0;
	float cameraZ = 0;
	boolean hitSide;
	long window;
	/**
	 * viewWidth/viewHeight size the orthographic projection after a fullscreen toggle, so the
	 * scene stretches to the monitor instead of changing resolution.
	 */
	int viewWidth = 800, viewHeight = 600;
	int renderWidth = 800, renderHeight = 600;
	
	
	
	//input
	boolean tabWasDown = false;
	/**
	 * World-space point where the last ray hit, written by castRay and used for wall texturing and
	 * sway.
	 */
	float rayX = 0, rayY = 0;
	float rayAngle = 0;
	ByteBuffer atlasPixels;
	int atlasWidth, atlasHeight;
	float brightness = 0;
	float fogDensity = 5f;
	float rayDistance = 0;
	/**
	 * Field initialisers run in textual order, so renderHeight is already 600 here and horizon
	 * starts at 300.
	 */
	int horizon = renderHeight / 2;
	float playerX = 2.5f, playerY = 2.5f;
	/**
	 * Degrees, with 0 along +X; movePlayer keeps it in [0, 360). Screen column 0 looks along
	 * heading + fov/2.
	 */
	float heading = 90;
	float moveSpeed = 1.2f;
	float headingRad = 0;
	int atlasTexture;
	ByteBuffer fontPixels;
	int fontWidth, fontHeight, fontTexture;
	boolean showDebug = false;
	/**
	 * The font bitmap is a grid of 8x8-pixel cells, 16 per row, indexed by character code.
	 */
	int glyphSize = 8, glyphsPerRow = 16;

	// Static background
	int starCount = 180;
	/**
	 * starCount is declared first, so each array gets 180 slots.
	 */
	float[] starAngle = new float[starCount];
	float[] starY = new float[starCount];
	float[] starBrightness = new float[starCount];
	float[] starSize = new float[starCount];
	/**
	 * Random offset so stars twinkle out of step with each other.
	 */
	float[] starPhase = new float[starCount]; // twinkle
	float time = 0;

	// Fullscreen stuff
	boolean fullscreen = false;
	/**
	 * Window position is captured on entering fullscreen; these values are restored on leaving it.
	 */
	int savedX, savedY, savedWidth = renderWidth, savedHeight = renderHeight;
	private long alDevice;
	private long alContext;
	boolean wasF11Down = false;
	/**
	 * One entry per screen column holding the fish-eye-corrected distance times 10, the same units
	 * drawSprite uses for its scaled value.
	 */
	float[] depthBuffer = new float[renderWidth];

	private int waveBuffer, waveSource;
	
	private int walkBuffer, walkSource;
	/**
	 * playStep uses these two fields to allow at most one footstep sound per 350 ms.
	 */
	private long lastStepMillis = 0;
	private long stepIntervalMillis = 350; 
	
	/**
	 * Both start at construction time, so the first frame's delta includes all the setup time
	 * before the loop.
	 */
	long lastFrameNanos = System.nanoTime();
	long fpsWindowNanos = System.nanoTime();
	int frameCount = 0;
	int fps = 0;
	float deltaMillis = 0f;
	float deltaSeconds = 0f;
	/**
	 * Tile id of the cell the last ray stopped in; drawWall maps it to an atlas slot.
	 */
	int hitTile = 0;  // remembered for drawWall()

	public void requestClose() {
	    GLFW.glfwSetWindowShouldClose(this.window, true);
	}

	/**
	 * Anything that touches GL or AL must come after initWindow. Because there is no finally
	 * block, the saves below run only when runLoop returns normally.
	 */
	public void run() {
		initWindow(); 
		this.world.loadMap("worldSave.corn");
		loadPlayer("playerSave.corn");

		// Main loop
		runLoop();
		world.saveMap("worldSave.corn");
		savePlayer("playerSave.corn");
		
		// Cursor and window are destroyed, and audio is closed, before glfwTerminate ends GLFW.
		GLFW.glfwDestroyCursor(cursor);
		GLFW.glfwDestroyWindow(window);
		destroyAudio();
		GLFW.glfwTerminate();
	}
	
	/**
	 * Sources are deleted before the buffers attached to them, since OpenAL refuses to delete a
	 * buffer still in use. The context is destroyed before its device is closed.
	 */
	void destroyAudio() {
		AL10.alDeleteSources(waveSource);
		AL10.alDeleteSources(walkSource);
		AL10.alDeleteBuffers(waveBuffer);
		AL10.alDeleteBuffers(walkBuffer);
		ALC10.alcDestroyContext(alContext);
		ALC10.alcCloseDevice(alDevice);
	}
	
	/**
	 * Copies a classpath resource into a direct buffer, which LWJGL native calls need. flip() sets
	 * position 0 and limit to the data length. A missing resource throws inside the try, so the
	 * caller sees "Could not read JAR resource" with the "missing" error as its cause.
	 */
	ByteBuffer readResource(String path) {
	    try (InputStream in = game.class.getResourceAsStream(path)) {
	        if (in == null) throw new RuntimeException("Resource missing from JAR: " + path);
	        byte[] data = in.readAllBytes();
	        ByteBuffer buffer = BufferUtils.createByteBuffer(data.length);
	        buffer.put(data).flip();
	        return buffer;
	    } catch (Exception e) {
	        throw new RuntimeException("Could not read JAR resource: " + path, e);
	    }
	}

	/**
	 * Asks STB for 4 channels so the image is RGBA, as glfwCreateCursor expects. The hotspot is
	 * the top-left pixel. GLFW copies the pixels during creation, so the image struct and STB data
	 * are freed right after.
	 */
	void loadCursor(String path) {
	    int[] w = new int[1], h = new int[1], c = new int[1];
	    ByteBuffer pixels = STBImage.stbi_load_from_memory(readResource(path), w, h, c, 4);
	    if (pixels == null)
	        throw new RuntimeException("Could not load cursor: " + STBImage.stbi_failure_reason());

	    GLFWImage image = GLFWImage.malloc();
	    image.width(w[0]);
	    image.height(h[0]);
	    image.pixels(pixels);

	    cursor = GLFW.glfwCreateCursor(image, 0, 0);
	    GLFW.glfwSetCursor(window, cursor);
	    image.free();
	    STBImage.stbi_image_free(pixels);
	}

	/**
	 * Reads the whole file into memory first, because AudioSystem.getAudioInputStream needs a
	 * stream with mark/reset, which ByteArrayInputStream has. Any channel count other than 1 is
	 * treated as stereo, and any sample size other than 8 bits as 16. A 44.1 kHz mono 16-bit file
	 * gives AL_FORMAT_MONO16 at 44100 Hz. The caller owns the returned buffer id.
	 */
	int loadSound(String path) {
	    try (InputStream raw = game.class.getResourceAsStream(path)) {
	        if (raw == null) throw new RuntimeException("Missing audio resource: " + path);
	        byte[] bytes = raw.readAllBytes();

	        try (AudioInputStream ais = AudioSystem.getAudioInputStream(
	                new ByteArrayInputStream(bytes))) {

	            AudioFormat fmt = ais.getFormat();
	            int alFormat;
	            if (fmt.getChannels() == 1)
	                alFormat = fmt.getSampleSizeInBits() == 8
	                    ? AL10.AL_FORMAT_MONO8  : AL10.AL_FORMAT_MONO16;
	            else
	                alFormat = fmt.getSampleSizeInBits() == 8
	                    ? AL10.AL_FORMAT_STEREO8: AL10.AL_FORMAT_STEREO16;

	            byte[] pcm = ais.readAllBytes();
	            ByteBuffer buf = BufferUtils.createByteBuffer(pcm.length);
	            buf.put(pcm).flip();

	            int albuf = AL10.alGenBuffers();
	            AL10.alBufferData(albuf, alFormat, buf, (int) fmt.getSampleRate());
	            return albuf;
	        }
	    } catch (Exception e) {
	        throw new RuntimeException("Could not load audio file: " + path, e);
	    }
	}

	/**
	 * The context must be current and AL capabilities created before any alGen call below. Both
	 * sounds are loaded before their sources are made, because a source can only reference an
	 * existing buffer.
	 */
	void initAudio() {
	    alDevice = ALC10.alcOpenDevice((ByteBuffer) null);
	    if (alDevice == 0)
	        throw new IllegalStateException("Failed to open the default audio device.");
	    alContext = ALC10.alcCreateContext(alDevice, (IntBuffer) null);
	    ALC10.alcMakeContextCurrent(alContext);
	    AL.createCapabilities(ALC.createCapabilities(alDevice));

	    waveBuffer = loadSound("/com/valdatix/game/res/waves.wav");
	    walkBuffer = loadSound("/com/valdatix/game/res/walk1.wav"); 

	    // Waves - looping
	    waveSource = AL10.alGenSources();
	    // The wave source loops and starts immediately, playing under both the menu and the game.
	    AL10.alSourcei(waveSource, AL10.AL_BUFFER, waveBuffer);
	    AL10.alSourcei(waveSource, AL10.AL_LOOPING, AL10.AL_TRUE);
	    AL10.alSourcef(waveSource, AL10.AL_GAIN, 1.5f);
	    AL10.alSourcePlay(waveSource);

	    // Walk - only play while moving
	    walkSource = AL10.alGenSources();
	    // The walk source is only set up here; playStep starts it.
	    AL10.alSourcei(walkSource, AL10.AL_BUFFER, walkBuffer);
	    AL10.alSourcei(walkSource, AL10.AL_LOOPING, AL10.AL_FALSE);
	    AL10.alSourcef(walkSource, AL10.AL_GAIN, 0.8f);
	}
	
	/**
	 * Turns every pixel white and moves its brightness into alpha, so black background becomes
	 * transparent and the current glColor tints the glyphs. RGB (90,120,150) becomes
	 * (255,255,255,120).
	 */
	void loadFont(String path) {
	    int[] w = new int[1], h = new int[1], c = new int[1];
	    fontPixels = STBImage.stbi_load_from_memory(readResource(path), w, h, c, 4);
	    if (fontPixels == null)
	        throw new RuntimeException("Could not load font: " + STBImage.stbi_failure_reason());

	    for (int i = 0; i < w[0] * h[0]; i++) {
	        int idx = i * 4;
	        int avg = ((fontPixels.get(idx)   & 0xFF) +
	                   (fontPixels.get(idx+1) & 0xFF) +
	                   (fontPixels.get(idx+2) & 0xFF)) / 3;
	        fontPixels.put(idx,   (byte) 0xFF);
	        fontPixels.put(idx+1, (byte) 0xFF);
	        fontPixels.put(idx+2, (byte) 0xFF);
	        fontPixels.put(idx+3, (byte) avg);
	    }

	    fontWidth  = w[0];
	    fontHeight = h[0];
	    fontTexture = GL11.glGenTextures();
	    GL11.glBindTexture(GL11.GL_TEXTURE_2D, fontTexture);
	    // Only mip level 0 is uploaded, so the minifying filter must be a non-mipmap mode or the
	    // texture is incomplete. NEAREST also keeps the pixel font sharp.
	    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
	    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
	    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA,
	        fontWidth, fontHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, fontPixels);
	}


	/**
	 * 'A' (65) gives col 1, row 4. On a 128-pixel-wide bitmap its u range is 8/128 to 16/128. The
	 * quad is drawSize square, going down from (x, y) because y grows downward.
	 */
	void drawGlyph(char c, float x, float y, float scale) {
		int col = c % glyphsPerRow;
		int row = c / glyphsPerRow;
		
		float u1 = (col * glyphSize) / (float) fontWidth;
		float v1 = (row * glyphSize) / (float) fontHeight;
		float u2 = ((col + 1) * glyphSize) / (float) fontWidth;
		float v2 = ((row + 1) * glyphSize) / (float) fontHeight;
		
		float drawSize = glyphSize * scale;
		
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, fontTexture);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(u1, v1); GL11.glVertex2f(x, y);
		GL11.glTexCoord2f(u2, v1); GL11.glVertex2f(x + drawSize, y);
		GL11.glTexCoord2f(u2, v2); GL11.glVertex2f(x + drawSize, y + drawSize);
		GL11.glTexCoord2f(u1, v2); GL11.glVertex2f(x, y + drawSize);
		GL11.glEnd();
	}

	/**
	 * Advances glyphSize*scale per character (16 px at scale 2) on a single line, with no wrapping
	 * or handling of special characters.
	 */
	void drawText(String text, float x, float y, float scale) {
		for (int i = 0; i < text.length(); i++) {
			drawGlyph(text.charAt(i), x + i * glyphSize * scale, y, scale);
		}
	}
	
	/**
	 * deltaSeconds drives movement and sky animation. fps holds the frame count of the most recent
	 * window of at least one second, so it changes about once per second.
	 */
	void updateTiming() {
		long now = System.nanoTime();
		deltaSeconds = (now - lastFrameNanos) / 1_000_000_000f;
		deltaMillis = deltaSeconds * 1000f;
		lastFrameNanos = now;
	
		frameCount++;
	
		if (now - fpsWindowNanos >= 1_000_000_000L) {
			fps = frameCount;
			frameCount = 0;
			fpsWindowNanos = now;
		}
	}

	/**
	 * Stopping first rewinds the clip, so each accepted step replays it from the start even if the
	 * previous one is still sounding.
	 */
	void playStep() {
	    long now = System.currentTimeMillis();
	    if (now - lastStepMillis < stepIntervalMillis)
	        return;
	    lastStepMillis = now;
	    AL10.alSourceStop(walkSource);
	    AL10.alSourcePlay(walkSource);
	}

	int getChunkX() {
		// floorDiv rounds toward negative infinity, so position -0.5 gives chunk -1 rather than
		// the 0 plain division would give.
		return Math.floorDiv((int)Math.floor(playerX), chunkSize);
	}

	/**
	 * Same rule on Y: with chunkSize 5, tiles 0..4 are chunk 0, tile 5 is chunk 1 and tile -1 is
	 * chunk -1.
	 */
	int getChunkY() {
		return Math.floorDiv((int)Math.floor(playerY), chunkSize);
	}
	
	/**
	 * The decoded pixels stay in atlasPixels after upload, because drawFloor reads floor colours
	 * from them on the CPU. Other code assumes the atlas is made of 128-pixel square tiles.
	 */
	void loadAtlas(String path) {
	    int[] w = new int[1], h = new int[1], c = new int[1];
	    atlasPixels = STBImage.stbi_load_from_memory(readResource(path), w, h, c, 4);
	    if (atlasPixels == null)
	        throw new RuntimeException("Could not load atlas: "
	                                   + STBImage.stbi_failure_reason());
	    atlasWidth  = w[0];
	    atlasHeight = h[0];

	    atlasTexture = GL11.glGenTextures();
	    GL11.glBindTexture(GL11.GL_TEXTURE_2D, atlasTexture);
	    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
	    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
	    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA,
	        atlasWidth, atlasHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, atlasPixels);
	}

	/**
	 * Locale.US keeps a dot as decimal separator, which Float.parseFloat in loadPlayer needs. The
	 * defaults are written as "2.500,2.500,90.0".
	 */
	void savePlayer(String filePath) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
			writer.write(String.format(Locale.US, "%.3f,%.3f,%.1f", playerX, playerY, heading));
		} catch (Exception e) {
			System.err.println("Failed to save player: " + e.getMessage());
		}
	}

	/**
	 * With no file the default position stays. An empty file (null line) or a short line throws
	 * and is caught, but values parsed before the failure stay set: "3.0,4.0" updates X and Y,
	 * then fails on the heading.
	 */
	void loadPlayer(String filePath) {
		File file = new File(filePath);
		if (!file.exists())
			return;

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = reader.readLine();
			String[] vals = line.split(",");
			playerX = Float.parseFloat(vals[0]);
			playerY = Float.parseFloat(vals[1]);
			heading = Float.parseFloat(vals[2]);
		} catch (Exception e) {
			System.err.println("Failed to load player: " + e.getMessage());
		}
	}

	/**
	 * The flag flips first, so the branch taken is the new state.
	 */
	void toggleFullscreen() {
		fullscreen = !fullscreen;
		long monitor = GLFW.glfwGetPrimaryMonitor();
		GLFWVidMode mode = GLFW.glfwGetVideoMode(monitor);

		if (fullscreen) {
			int[] x = new int[1], y = new int[1];
			GLFW.glfwGetWindowPos(window, x, y);
			savedX = x[0];
			savedY = y[0];
			GLFW.glfwSetWindowMonitor(window, monitor, 0, 0,
				mode.width(), mode.height(), mode.refreshRate());
			// The viewport follows the real pixel size while glOrtho keeps the logical viewWidth x
			// viewHeight, so the 800x600 layout scales to fill the screen.
			GL11.glViewport(0, 0, mode.width(), mode.height());
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			GL11.glOrtho(0, viewWidth, viewHeight, 0, -1, 1);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
		} else {
			GLFW.glfwSetWindowMonitor(window, 0L,
				savedX, savedY, savedWidth, savedHeight, 0);
			GL11.glViewport(0, 0, savedWidth, savedHeight);
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			GL11.glOrtho(0, viewWidth, viewHeight, 0, -1, 1);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
		}
	}
	
	/**
	 * Uses floor, so negatives wrap upward: fract(-0.25) is 0.75, which keeps floor texture
	 * coordinates inside the tile.
	 */
	private float fract(float x) {
		return x - (float) Math.floor(x);
	}

	private float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}
	
	/**
	 * Blends linearly toward a near-black fog colour between distance 5 and 35. At distance 20, t
	 * is 0.5, an even mix. Alpha passes through unchanged.
	 */
	private void setFogColor(float r, float g, float b, float a, float dist) {
	    float fogStart = 5f;
	    float fogEnd   = 35f;
	    float t = clamp((dist - fogStart) / (fogEnd - fogStart), 0f, 1f);
	    float fogR = 0.001f, fogG = 0.005f, fogB = 0.005f;
	    GL11.glColor4f(
	        r * (1f - t) + fogR * t,
	        g * (1f - t) + fogG * t,
	        b * (1f - t) + fogB * t,
	        a);
	}


	/**
	 * Texturing is turned off so the quads take glColor alone, and turned back on at the end for
	 * the textured passes after it. The colours set before each vertex pair shade the gradient
	 * from top to horizon.
	 */
	void drawSky() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);

		// Background gradient: dark blue at the top, black at the horizon
		GL11.glBegin(GL11.GL_QUADS);
		// Deep ceiling
		GL11.glColor3f(0.005f, 0.008f, 0.018f);
		GL11.glVertex2f(0, 0);
		GL11.glVertex2f(renderWidth, 0);
		// Horizon
		GL11.glColor3f(0f, 0f, 0f);
		GL11.glVertex2f(renderWidth, horizon);
		GL11.glVertex2f(0, horizon);
		GL11.glEnd();

		// Stars
		GL11.glBegin(GL11.GL_QUADS);
		for (int i = 0; i < starCount; i++) {
			// Wraps the angle difference into [-180, 180): star at 10°, heading 350° gives
			// (10-350+540)%360-180 = 20. That star then sits at (30-20)/60*800 ≈ 133 px from the
			// left.
			float relAngle = (starAngle[i] - heading + 540f) % 360f - 180f;
			if (Math.abs(relAngle) > fov / 2f)
				continue;
			float screenX = ((fov / 2f) - relAngle) / fov * renderWidth;
			// Brightness stays between 0.7 and 1.0 of the star's base value.
			float twinkle = 0.85f + 0.15f * (float) Math.sin(time * 0.8f + starPhase[i]);
			float b = starBrightness[i] * twinkle;
			float s = starSize[i];
			GL11.glColor3f(b * 0.85f, b * 0.90f, b); // slight blue tint
			GL11.glVertex2f(screenX, starY[i]);
			GL11.glVertex2f(screenX + s, starY[i]);
			GL11.glVertex2f(screenX + s, starY[i] + s);
			GL11.glVertex2f(screenX, starY[i] + s);
		}
		GL11.glEnd();

		GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * The fixed seed gives the same sky each run. Y falls in the top 45% (0 to 270 at 600 px).
	 * Multiplying two uniform values biases brightness toward the dim end of 0.25 to 1.0.
	 */
	void initStars() {
		Random rng = new Random(1337);
		for (int i = 0; i < starCount; i++) {
			starAngle[i] = rng.nextFloat() * 360f;
			starY[i] = rng.nextFloat() * (renderHeight * 0.45f); // upper part only
			starBrightness[i] = 0.25f + rng.nextFloat() * rng.nextFloat() * 0.75f;
			starSize[i] = rng.nextFloat() < 0.92f ? 1f : 2f; // mostly 1px, rare 2px
			starPhase[i] = rng.nextFloat() * 100f;
		}
	}
	
	/**
	 * Floor casting: each screen row maps to a distance, and each column in that row interpolates
	 * between the edge ray directions to a world point. That point's fractional part picks a texel
	 * of atlas tile 2, read from atlasPixels and drawn as a flat-coloured 2x2 quad.
	 */
	private void drawFloor() {
	    GL11.glDisable(GL11.GL_TEXTURE_2D);
	    GL11.glBegin(GL11.GL_QUADS);

	    float leftRayAngle  = (float) Math.toRadians(heading + fov / 2f);
	    float rightRayAngle = (float) Math.toRadians(heading - fov / 2f);
	    float leftDirX  = (float) Math.cos(leftRayAngle);
	    float leftDirY  = (float) Math.sin(leftRayAngle);
	    float rightDirX = (float) Math.cos(rightRayAngle);
	    float rightDirY = (float) Math.sin(rightRayAngle);

	    int floorTileIndex = 2;
	    int tilePixelSize  = 128;
	    int tilesPerRow    = atlasWidth / tilePixelSize;
	    int floorTileX     = floorTileIndex % tilesPerRow;
	    int floorTileY     = floorTileIndex / tilesPerRow;

	    int stepX = 2, stepY = 2; // size of each floor block in pixels
	    for (int y = horizon + 1; y < renderHeight; y += stepY) {
	        // Row 301 gives 600/2 = 300 units and row 599 about 1.0, so rows near the horizon are
	        // far away.
	        float perpDist = (renderHeight) / (2f * y - renderHeight);
	        // Goes to zero once perpDist reaches 255/50 = 5.1 units, so the floor fades to black
	        // beyond about five tiles.
	        float fogAlpha = clamp(
	            (255f - perpDist * 10f * fogDensity) / 255f, 0f, 1f);

	        for (int x = 0; x < renderWidth; x += stepX) {
	            float t = (float) x / renderWidth; // 0=left edge, 1=right edge
	            float rayDirX = leftDirX + (rightDirX - leftDirX) * t;
	            float rayDirY = leftDirY + (rightDirY - leftDirY) * t;

	            float worldX = playerX + rayDirX * perpDist;
	            float worldY = playerY + rayDirY * perpDist;

	            int texX = (int)(fract(worldX) * tilePixelSize);
	            int texY = (int)(fract(worldY) * tilePixelSize);

	            int px = floorTileX * tilePixelSize + texX;
	            int py = floorTileY * tilePixelSize + texY;

	            setColorFromPixel(atlasPixels, atlasWidth, px, py,
	                fogAlpha, perpDist);

	            GL11.glVertex2f(x,          y);
	            GL11.glVertex2f(x + stepX,  y);
	            GL11.glVertex2f(x + stepX,  y + stepY);
	            GL11.glVertex2f(x,          y + stepY);
	        }
	    }

	    GL11.glEnd();
	    GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * Chunk coordinates first, then exact position. The 20 px line spacing fits 16 px glyphs at
	 * scale 2.
	 */
	void drawDebug() {
		drawText("+", 74, 10, 2);
		drawText("X:" + Integer.toString(getChunkX()), 10, 30, 2);
		drawText("Y:" + Integer.toString(getChunkY()), 10, 50, 2);
		drawText("X:" + String.format(Locale.US, "%.3f", playerX), 10, 70, 2);
		drawText("Y:" + String.format(Locale.US, "%.3f", playerY), 10, 90, 2);
		drawText("DIR:" + String.format(Locale.US, "%.1f", heading), 10, 110, 2);
		drawText("FOV:" + String.format(Locale.US, "%.1f", fov), 10, 130, 2);
		
	}

	/**
	 * Reads one RGBA texel at (py*width + px)*4. alpha darkens the colour before the distance fog
	 * blend; the texel's own alpha is passed through.
	 */
	private void setColorFromPixel(ByteBuffer pixels, int width, int px, int py, float alpha, float distance) {
		int i = (py * width + px) * 4;
	
		float r = (pixels.get(i) & 0xFF) / 255f * alpha;
		float g = (pixels.get(i + 1) & 0xFF) / 255f * alpha;
		float b = (pixels.get(i + 2) & 0xFF) / 255f * alpha;
		float a = (pixels.get(i + 3) & 0xFF) / 255f;
	
		setFogColor(r, g, b, a, distance);
	}
	
	/**
	 * Called after all walls are drawn, so depthBuffer is complete. Labels are drawn in list order
	 * with no sorting.
	 */
	void drawSprites() {
		for (TextLabel l : signs)
			drawSprite(l);
	}
	
	/**
	 * Draws atlas tile 3 as a square facing the camera, with the label text over it. scaled uses
	 * the same units as depthBuffer. Sizes use the wall projection, so the bottom edge sits where
	 * a wall at that distance would end. At perpendicular distance 2, scaled is 20, height 90 px,
	 * bottom 420, top 330, brightness 155/255.
	 */
	void drawSprite(TextLabel s) {
		float spriteScale = 10f;

		float dx = s.posX - playerX;
		float dy = s.posY - playerY;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);

		float spriteAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
		float relativeAngle = (spriteAngle - heading + 540) % 360 - 180;
		if (Math.abs(relativeAngle) > fov / 2)
			return;

		// Where on screen does this sprite sit?
		float screenX = ((fov / 2) - relativeAngle) / fov * renderWidth;

		// Fish-eye corrected distance to the camera plane
		float perpDist = dist * (float) Math.cos(Math.toRadians(relativeAngle));
		float scaled = perpDist * spriteScale;

		if (scaled <= 0.01f)
			return;

		// Label height in world units
		float labelWorldHeight = 3f;

		// Project onto screen; the label is drawn square
		float spriteHeight = renderHeight * labelWorldHeight / scaled;
		float spriteWidth = spriteHeight;
		float bottomY = horizon + renderHeight * 8f / (2f * scaled);

		float x0 = screenX - spriteWidth / 2f;
		float x1 = screenX + spriteWidth / 2f;
		float y1 = bottomY;
		float y0 = y1 - spriteHeight;

		// Z-buffer check using screenX as column index
		int strip = (int) screenX;
		if (strip < 0 || strip >= renderWidth)
			return;
		if (scaled >= depthBuffer[strip])
			return;

		// Pick texture
		int tileIndex = 3;
		int tilePixelSize = 128;
		int numTilesPerRow = atlasWidth / tilePixelSize;
		int tx = tileIndex % numTilesPerRow;
		int ty = tileIndex / numTilesPerRow;
		float u1 = (tx * tilePixelSize) / (float) atlasWidth;
		float v1 = (ty * tilePixelSize) / (float) atlasHeight;
		float u2 = ((tx + 1) * tilePixelSize) / (float) atlasWidth;
		float v2 = ((ty + 1) * tilePixelSize) / (float) atlasHeight;
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, atlasTexture);

		float brightness = clamp((255 - scaled * fogDensity) / 255f, 0, 1);
		GL11.glColor4f(brightness, brightness, brightness, 1f);

		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(u1, v1);
		GL11.glVertex2f(x0, y0);
		GL11.glTexCoord2f(u2, v1);
		GL11.glVertex2f(x1, y0);
		GL11.glTexCoord2f(u2, v2);
		GL11.glVertex2f(x1, y1);
		GL11.glTexCoord2f(u1, v2);
		GL11.glVertex2f(x0, y1);
		GL11.glEnd();

		drawLabel(s.text, x0, y0, spriteWidth, spriteHeight, brightness);
	}
	
	/**
	 * Text scale follows the quad width (width 90 gives about 0.857, so glyphs of about 6.9 px).
	 * The text is centred horizontally and placed 29% down. "CORN MUSEUM" is then about 75 px
	 * wide, starting about 7 px in.
	 */
	void drawLabel(String text, float x, float y, float width, float height, float brightness) {
	    float labelScale = width / 105f;
	    float textWidth = text.length() * glyphSize * labelScale;
	    float textX = x + (width - textWidth) / 2f;
	    float textY = y + height * 0.29f;
	    GL11.glColor4f(brightness, brightness, brightness, 1f);
	    drawText(text, textX, textY, labelScale);
	}

	/**
	 * Maps tile ids to atlas slots. Any id not listed, including 0, falls back to slot 2, the same
	 * slot drawFloor uses.
	 */
	private int textureIndex(int tile) {
		switch (tile) {
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 3;
		case 4:
			return 4;
		default:
			return 2;
		}
	}
	
	

	/**
	 * Draws one 1-pixel textured column. distance arrives in the times-10 units, and a
	 * non-positive value is replaced by 1. At 20 the column is 240 px tall (180 to 420) at
	 * brightness 155; shade hits zero at distance 51. This writes the shared brightness field.
	 */
	private void drawWall(float distance, int x, float rayX, float rayY) {
		if (distance <= 0)
			distance = 1;

		if (distance <= 255f && distance > 0) {
			brightness = 255f - distance * fogDensity; 
		} else {
			brightness = 0f;
		}

		float shade = brightness / 255.0f;
		float height = renderHeight * 8 / distance;
		float top = horizon - (height / 2f);
		float bottom = horizon + (height / 2f);

		int tileIndex = textureIndex(hitTile);
		int tilePixelSize = 128;

		int numTilesPerRow = atlasWidth / tilePixelSize;
		int tx = tileIndex % numTilesPerRow;
		int ty = tileIndex / numTilesPerRow;
		
		// Horizontal position inside the wall tile, from the hit point
		float texX  = (hitSide ? rayX - (float) Math.floor(rayX)
                : rayY - (float) Math.floor(rayY)) * tilePixelSize;
		float u1 = (tx * tilePixelSize + texX) / atlasWidth;
		float v1 = (ty * tilePixelSize) / (float) atlasHeight;
		float v2 = ((ty + 1) * tilePixelSize) / (float) atlasHeight;

		GL11.glBindTexture(GL11.GL_TEXTURE_2D, atlasTexture);
		
		setFogColor(shade, shade, shade, 1f, distance);
		
		// Shifts only the top corners by up to 0.7 px with a time and position sine, so walls sway
		// slightly.
		float skew = (float) Math.sin(time * 0.8f + (rayX + rayY) * 2f) * 0.7f;

		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(u1, v1);
		GL11.glVertex2f(x + skew, top); 
		GL11.glTexCoord2f(u1, v1);
		GL11.glVertex2f(x + 1 + skew, top);
		GL11.glTexCoord2f(u1, v2);
		GL11.glVertex2f(x + 1, bottom); 
		GL11.glTexCoord2f(u1, v2);
		GL11.glVertex2f(x, bottom); 
		GL11.glEnd();	
		}

	/**
	 * Floors both coordinates, so negative positions map to negative tiles (-0.5 gives -1).
	 */
	private boolean isWall(float x, float y) {
		int tx = (int) Math.floor(x);
		int ty = (int) Math.floor(y);
		if (world.getTile(tx, ty) != 0)
			return true;

		return false;
	}

	/**
	 * Grid DDA. deltaDist is the ray length needed to cross one whole cell on that axis, and
	 * sideDist the length to the first boundary. From posX 2.5 with rayDirX 1, deltaDistX is 1 and
	 * sideDistX 0.5. Each step advances whichever boundary is nearer.
	 */
	private void castRay(float posX, float posY, float rayDirX, float rayDirY, float rayAngle, float playerAngle) {
	    rayX = posX;
	    rayY = posY;

	    int mapX = (int) Math.floor(posX);
	    int mapY = (int) Math.floor(posY);

	    // A huge value stands in for infinity, so an axis the ray never moves along is never
	    // chosen.
	    float deltaDistX = (rayDirX == 0) ? 1e30f : Math.abs(1 / rayDirX);
	    float deltaDistY = (rayDirY == 0) ? 1e30f : Math.abs(1 / rayDirY);

	    float sideDistX, sideDistY;
	    int stepX, stepY;

	    if (rayDirX < 0) {
	        stepX = -1;
	        sideDistX = (posX - mapX) * deltaDistX;
	    } else {
	        stepX = 1;
	        sideDistX = (mapX + 1.0f - posX) * deltaDistX;
	    }

	    if (rayDirY < 0) {
	        stepY = -1;
	        sideDistY = (posY - mapY) * deltaDistY;
	    } else {
	        stepY = 1;
	        sideDistY = (mapY + 1.0f - posY) * deltaDistY;
	    }

	    // DDA Loop
	    hitSide = false;

	    // Stops after 256 steps without a hit; the distance is then to the last boundary crossed.
	    int safetyLimit = 256;
	    int iterations = 0;

	    // If the start cell is already solid the loop never runs, and the distance below can be
	    // zero or negative; drawWall turns that into 1.
	    while (!isWall(mapX, mapY) && iterations++ < safetyLimit) {
	        if (sideDistX < sideDistY) {
	            sideDistX += deltaDistX;
	            mapX += stepX;
	            hitSide = false;
	        } else {
	            sideDistY += deltaDistY;
	            mapY += stepY;
	            hitSide = true;
	        }
	    }

	    world.getTile((int) rayX, (int) rayY);

	    hitTile = world.getTile(mapX, mapY);
	    // Subtracting one delta goes back from the next boundary to the one just entered. This is
	    // the hit distance in world units, because the direction is a unit vector.
	    rayDistance = hitSide ? (sideDistY - deltaDistY) : (sideDistX - deltaDistX);

	    rayX = posX + rayDirX * rayDistance;
	    rayY = posY + rayDirY * rayDistance;

	}

	/**
	 * dx/dy are the heading's cosine and sine. X and Y are tested separately (Y using the updated
	 * X), so blocked motion on one axis still allows sliding along the other. Speed is 1.2 units
	 * per second times deltaSeconds. Turning and fov change per frame, so A/D turn 120° per second
	 * at 60 fps.
	 */
	private void movePlayer(float dx, float dy) {
		float speed = moveSpeed * deltaSeconds;

	    if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS) {
	        if (!isWall(playerX + speed * dx, playerY)) playerX += speed * dx;
	        if (!isWall(playerX, playerY + speed * dy)) playerY += speed * dy;
	        playStep();
	    }
	    if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS) {
	        if (!isWall(playerX - speed * dx, playerY)) playerX -= speed * dx;
	        if (!isWall(playerX, playerY - speed * dy)) playerY -= speed * dy;
	        playStep();
	    }
	    
	    if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS) {
			heading += 2.0f;
		}
		if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS) {
			heading -= 2.0f;
		}

		// Java's % keeps the sign, so -2 % 360 is -2, and adding 360 gives 358.
		heading %= 360;
		if (heading < 0)
			heading += 360;

		if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_O) == GLFW.GLFW_PRESS)
			fov += 1;
		if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_L) == GLFW.GLFW_PRESS)
			fov -= 1;

		if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS)
			GLFW.glfwSetWindowShouldClose(window, true);

		// Checks for button press. Swaps toggle
		boolean tabDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_TAB) == GLFW.GLFW_PRESS;
		if (tabDown && !tabWasDown)
			showDebug = !showDebug;
		tabWasDown = tabDown;
		
		// Same rising-edge rule as Tab, so holding F11 switches only once.
		boolean f11Down = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_F11) == GLFW.GLFW_PRESS;
		if (f11Down && !wasF11Down)
			toggleFullscreen();
		wasF11Down = f11Down;
	}

	/**
	 * Each frame: clear, time, then one branch, then swap and poll. In the game branch the sky and
	 * floor are drawn before the walls so walls cover them, and depthBuffer is filled before
	 * drawSprites reads it.
	 */
	private void runLoop() {
		while (!GLFW.glfwWindowShouldClose(window)) {
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			updateTiming();

			if (screen != 0) {
				// === game ===
				time += deltaSeconds;
				headingRad = (float) Math.toRadians(heading);
				movePlayer((float) Math.cos(headingRad), (float) Math.sin(headingRad));
				drawSky();
				drawFloor();

				for (int x = 0; x < renderWidth; x++) {
					// Column 0 looks along heading + 30° and column 400 along heading at the
					// default fov; each column steps 0.075°.
					rayAngle = (float) Math.toRadians(fov / 2 - x * (fov / renderWidth) + heading);
					float rayDirX = (float) Math.cos(rayAngle);
					float rayDirY = (float) Math.sin(rayAngle );

					castRay(playerX, playerY, rayDirX, rayDirY, rayAngle, (float) Math.toRadians(heading));
					// Fish-eye corrected distance, scaled to match the projection formula.
					float correctedDistance = rayDistance * (float) Math.cos(rayAngle - Math.toRadians(heading)) * 10f;
					// Stored before drawing so drawSprite can compare label distances per column.
					depthBuffer[x] = correctedDistance;
					drawWall(correctedDistance, x, rayX, rayY);
				}
				drawSprites();

				// HUD
			GL11.glColor4f(1f, 1f, 1f, 1f); // reset tint
			drawText("Corn", 10, 10, 2);
			// Right-aligns using 16 px per character at scale 2: "FPS:60" is 96 px wide and starts
			// at 800-10-96 = 694.
			drawText("FPS:" + fps, renderWidth - 10 - ("FPS:" + fps).length() * glyphSize * 2f, 10, 2);
	
				if (showDebug) {
					drawDebug();
					// Debug:center dot
					GL11.glDisable(GL11.GL_TEXTURE_2D);
					GL11.glColor3f(1f, 1f, 0f);
					GL11.glBegin(GL11.GL_POINTS);
					GL11.glVertex2f(renderWidth / 2f, renderHeight / 2f);
					GL11.glEnd();
					GL11.glEnable(GL11.GL_TEXTURE_2D);
				}
			} else {
				// === menu ===
				double[] mx = new double[1], my = new double[1];
				GLFW.glfwGetCursorPos(window, mx, my);
				boolean clicked = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_1) == GLFW.GLFW_PRESS;
				menu.handleMouse((int) mx[0], (int) my[0], clicked);
				menu.render();
			}

			GLFW.glfwSwapBuffers(window);
			GLFW.glfwPollEvents();
		}
	}

	/**
	 * The context must be current and GL capabilities created before any GL call, so the font,
	 * atlas and GL state come after. The menu is created last, after the resources it may draw
	 * with.
	 */
	private void initWindow() {
		GLFW.glfwInit();
		window = GLFW.glfwCreateWindow(renderWidth, renderHeight, "Corn err", 0, 0);
		GLFW.glfwMakeContextCurrent(window);
		GL.createCapabilities();
		// Vsync
		GLFW.glfwSwapInterval(1);
		
		GL11.glClearColor(0.18039215686274508f, 0.20784313725490197f, 0.27058823529411763f, 1.0f);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		loadFont("/com/valdatix/game/res/font.bmp");
		loadAtlas("/com/valdatix/game/res/atlas.png");
		loadCursor("/com/valdatix/game/res/cursor.png");

		initAudio();

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Bottom and top are swapped so y=0 is the top edge and y grows downward, as all the
		// drawing code assumes.
		GL11.glOrtho(0, renderWidth, renderHeight, 0, -1, 1);

		initStars();

		// A single label placed at world position (3, 3.7).
		signs.add(new TextLabel(this, 3f, 3.7f, "CORN MUSEUM")); 

		// Misc start
		menu = new MainMenu(this);
	}

	public static void main(String[] args) {
	game g = new game();
	g.run();
	}
}
