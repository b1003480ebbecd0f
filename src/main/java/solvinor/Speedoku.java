/*
 * Runs a timed Sudoku race as an AWT applet in which the player fills cells against three
 * simulated opponents. Once init starts it, a background thread loads images and sounds. It then
 * ticks about every 50 ms, advancing a state machine through intro, menu, info panel, flip
 * animations, running round, game over and statistics, and redraws the screen; mouse and key
 * handlers on the event thread change the same fields. Each screen is built by copying the static
 * backBuffer layer into the background image and drawing the clock, board view, buttons, fades and
 * keypad over it, and update only copies background to the screen. Each round shuffles one of ten
 * stored puzzles and solves it once with a backtracking search, and every entered digit is then
 * checked against that stored solution.
 */
package solvinor;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Holds all game state in fields shared by the runner thread and the AWT event thread; the methods
 * that fill cells from input or from bots are synchronized on this applet.
 */
public class Speedoku extends Applet implements Runnable, MouseListener, KeyListener {
	
// COSTANTI 
// =================================================================
   // Stati dell'applicazione
   static final int STATE_START = 0;
   static final int STATE_MENU = 1;
   /**
    * From the info panel, a round walks the states in order 3, 4, 5, 6, 7, 8, and state 8 returns
    * here to 2, ready for another GO press.
    */
   static final int STATE_GAME_INITIAL = 2;
   static final int STATE_GAME_FLIP_INFOOUT = 3;
   static final int STATE_GAME_FLIP_BOARDIN = 4;
   static final int STATE_GAME_RUNNING = 5;
   static final int STATE_GAME_OVER = 6;
   static final int STATE_GAME_FLIP_BOARDOUT = 7;
   static final int STATE_GAME_FLIP_INFOIN = 8;
   static final int STATE_STATS = 10;

   /**
    * One slot per button index 0 to 12; prepareMenu, prepareGame and prepareStats each activate a
    * different range of these indices.
    */
   static final int NUM_BUTTONS = 13;
// =================================================================


// VARIABILI : FUNZIONAMENTO INTERNO
// ===================================================================
   Image           background;
   /**
    * Static layer for the current screen (menu art, board frame or stats plates); each refresh
    * copies it onto background before drawing the changing parts, so background is the only image
    * that update puts on screen.
    */
   Image           backBuffer;
   Graphics        backgroundGraphics;
   Graphics        backBufferGraphics;
   Thread          runner;

   /**
    * Only assigned here, so the loop in run keeps ticking for the applet's whole lifetime.
    */
   boolean running = true; // variabile booleana per far partire l'applicazione
   int state = STATE_START; // Stato iniziale
   
   
   // Suoni 
   final String[] SOUND_NAMES =
   {
      "/res/click.wav",
      "/res/correct.wav",
      "/res/solved.wav",
      "/res/timedout.wav",
      "/res/wrong.wav"
   };
   
   /**
    * Indexed by the SOUND_ constants below, which follow the order of SOUND_NAMES; an entry stays
    * null if loading stopped before reaching it.
    */
   Clip soundEffects[] = new Clip[SOUND_NAMES.length];

   final int SOUND_CLICK = 0;
   final int SOUND_CORRECT = 1;
   final int SOUND_SOLVED = 2;
   final int SOUND_TIMEDOUT = 3;
   final int SOUND_WRONG = 4;

   /**
    * Mirrors the sound toggle: true while button 4 shows picture 0, the soundOn icon.
    */
   boolean soundActivated = true;
   boolean needsUpdate;
// ===================================================================
   
   
// VARIABILI: GRAFICA MENU
// ==================================================================
   Image introImage; // Immagine che appare all'avvio dell'applicazione
// ==================================================================


// VARIABILI : GRAFICA APPLICAZIONE
// =========================================================
   Image menuBackground;
   Image bigButtonUp;
   Image bigButtonDown;
   Image roundButtonUp;
   Image roundButtonDown;
   Image onlineText;
   Image bluetoothText;
   Image practiceText;
   Image helpText;
   Image keysNarrow;
   Image keysWide;
   Image keysBar;
   Image keysPoint;
   Image soundOn;
   Image soundOff;
   SButton buttons[] = new SButton[NUM_BUTTONS];
   Image boardTop;
   Image boardBottom;
   Image squarePattern;
   Image backArrow;
   Image goText;
   /**
    * Remaining round time in whole seconds, starting at 300; updateClock recomputes it from
    * clockEndTime and drawClock renders it.
    */
   int secondsLeft;
   Font clockFont = new Font("Helvetica", Font.BOLD, 26);
   FontMetrics clockFM = getFontMetrics(clockFont);
   Font numberFont = new Font("Helvetica", Font.BOLD, 24);
   FontMetrics numberFM = getFontMetrics(numberFont);
   StatsHolder statsHolder;
   Image infoView; // Area del gioco di colore chiaro
   Graphics infoG;
   /**
    * Chooses which four lines refreshInfoView prints; prepareGame sets it and gameOver clears it.
    */
   boolean firstRound; // variabile per definire se è il primo round
   final String firstRoundText[] = // testo da mostrare all'inizio dell'applicazione
   {
      "You are up against three",
      "simulated opponents of",
      "varying skill. Press the",
      "button to start."
   };
   final String secondRoundText[] = // testo da mostrare alla fine del gioco
   {
      "Press the back button to",
      "return to the menu, or",
      "the GO button to play",
      "another round."
   };
   /**
    * Width in pixels at which the info panel or the board is drawn, centred on x = 160, during the
    * flip animations; the panel's full width is 296 and the board's is 298.
    */
   int viewWidth; // Larghezza finestra
   /**
    * Pixels removed from or added to viewWidth per tick; it grows by one each tick while the view
    * shrinks and falls by one while it grows, so a flip speeds up and then slows down.
    */
   int viewDw; // numero di pixels per riprodurre animazione 
   Image gridView;  // Area di gioco interna
   Graphics gridG;
   Image board; // Griglia da gioco
   Random rnd; // generatore dei numeri random
   /**
    * Current grid in row-major order, index row * 9 + column, with 0 for an empty cell;
    * loadBoardData writes the givens and correctNumber copies in each right answer.
    */
   int map[] = new int[81]; // vettore delle locazioni numeri nella griglia mappati
   /**
    * Filled by solveBoard with the first complete grid it finds; every entered digit, from the
    * player or a bot, is judged against this array.
    */
   int solution[] = new int[81]; // vettore che rappresenta la griglia tutta piena di numeri
   boolean solved; // variabile booleana che definisce se la griglia è stata risolta
   /**
    * Counts the non-zero cells of map; reaching 81 in correctNumber ends the round as solved.
    */
   int solveCount; // numero di numeri della griglia presenti al momento (max 81)
   int colIndices[][] = new int[9][9];
   int rowIndices[][] = new int[9][9];
   int boxIndices[][] = new int[9][9];
   /**
    * The 27 units of the grid: entries 0 to 8 are columns, 9 to 17 rows and 18 to 26 boxes, each
    * given as nine cell indices.
    */
   int baseIx[][] = new int[27][9];
   /**
    * For each cell, its 20 peers: the 8 other cells of its box, then the 6 cells of its column and
    * the 6 of its row that lie outside that box.
    */
   int scanIx[][] = new int[81][20];
   /**
    * Five colours in the same order as COL_HEX and the selection slots: the player, the three
    * bots, then wrong entries.
    */
   Color pColors[] = {Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA, Color.RED}; // vettore che contiene i colori dei giocatori
   /**
    * Cell last pressed on the grid, as index row * 9 + column.
    */
   int selection; // Variabile numerica che indica la current selection
   Image digitButtons[] = new Image[2];
   Image keypads[] = new Image[4];
   /**
    * 0 narrow, 1 wide, 2 bar, 3 pointing pad; it is set from button 5's picture index and picks
    * both the keypads image and the key layout in setupKeypad.
    */
   int keypadNum = 0; // indice numerico del tipo di input number tastiera
   int padX, padY; // Coordinate pad
   /**
    * Per key, the top-left offset from padX and padY; digitCX and digitCY hold where that key's
    * digit character is drawn.
    */
   int digitX[] = new int[9];
   int digitY[] = new int[9];
   int digitCX[] = new int[9];
   int digitCY[] = new int[9];
   boolean keypadVisible; // variabile booleana per mostrare tastierino numerico
   int padKeyPressed = -1; // indice del tasto premuto sul tastierino numerico (-1 = nessuno)
   char padChars[] = // vettore che contiene i numeri disposti nel tastierino numerico
   {
      '1', '2', '3',
      '4', '5', '6',
      '7', '8', '9'
   };
   
   
// Vettori usati per i fade
   static final int FADE_CYCLES = 10;
   /**
    * RGB of each fade slot: 0 the player, 1 to 3 the bots, 4 the red flash for a wrong digit;
    * loadGraphics adds a falling alpha for each frame.
    */
   static final int COL_HEX[] = {0x0000FF, 0x00FF00, 0xFFCC00, 0xFF00FF, 0xFF0000};
   /**
    * FADE_CYCLES frames per slot; refreshGame shows one frame per call, so a fade lasts about ten
    * ticks, roughly half a second at 50 ms per tick.
    */
   BufferedImage fadeImages[][] = new BufferedImage[5][FADE_CYCLES];
   /**
    * Current frame per slot; refreshGame advances it by fadeImageDelta after each draw.
    */
   int fadeImageNum[] = new int[5];
   /**
    * Delta 1 plays the fade out; delta 0 holds frame 0, which keeps the player's pending selection
    * fully lit.
    */
   int fadeImageDelta[] = new int[5];
   /**
    * Cell highlighted per slot, or -1 for none; refreshGame clears a slot once its fade passes the
    * last frame.
    */
   int selections[] = new int[5];
   /**
    * The character drawn inside the red slot-4 flash after a wrong entry.
    */
   char wrongDigit[] = new char[1];

   /**
    * Absolute time in ms at which the running round times out, set 300000 ms (five minutes) ahead
    * when the board finishes flipping in.
    */
   long clockEndTime;
   Image solvedText;
   /**
    * Absolute time in ms at which the finished board starts flipping out.
    */
   long gameOverEnd;
   static final int GAME_OVER_PAUSE = 2000;
   /**
    * Absolute deadline in ms for each bot's next move, taken from botThinkTime.
    */
   long botTimers[] = new long[3];  //timers for bot thinking
// =========================================================

// VARIABILI: grafica Statistiche del gioco
   Image statsTop;
   Image statsBottom;
   Image[] statsTabs = new Image[3];
   Image gameCenter;
   Image latestSessionPlate;
   Image overallPlate;
   Image[] tabButtons = new Image[4];
   /**
    * Selected stats tab: 0 online, 1 Bluetooth, 2 practice; only tab 2 shows counters.
    */
   int tabNum = 2;
   Font statsFont = new Font("Helvetica", Font.BOLD, 18);
   FontMetrics statsFM = getFontMetrics(statsFont);
   /**
    * Counters for the current session, reset by prepareGame; the overall counters below are only
    * ever increased, never reset.
    */
   int lastMatches;
   int lastWins;
   int lastLosses;
   int lastPositionSum;
   int overallMatches;
   int overallWins;
   int overallLosses;
   int overallPositionSum;
// ========================================================

   /**
    * inizializzo l'applet
    */
   @Override
   public void init()
   {
      // The intro image is painted into background right away, so the first repaint from run shows
      // it while the rest loads; if reading fails, the exception is swallowed and the intro is
      // simply not drawn.
      background = createImage(320,480); // creo l'immagine di sfondo 320x480
      backgroundGraphics = background.getGraphics();
      
      try
      {
      // Disegno l'immagine iniziale di bentornato
         introImage = ImageIO.read(getClass().getResourceAsStream("/res/Default.png"));
         backgroundGraphics.drawImage(introImage,0,0,this);
      }catch(Exception e){}

      /*
      * Inizializzo il generatore di numeri casuali
      */
      rnd = new Random(System.currentTimeMillis());//Inizializzo il contatore

      
      addMouseListener(this);
      addKeyListener(this);

    // Avviamo il thread corrente
      runner = new Thread(this);
      // run does all the loading, so images, sounds and buttons are not ready yet when init
      // returns.
      runner.start();
   }
   

   /**
    * Ciclo principale: mostra l'immagine iniziale per circa 3000 millisecondi,
    * carica grafica e suoni e poi aggiorna lo stato del gioco ogni 50 millisecondi.
    */
   @Override
   public void run()
   {
      // The intro stays on screen until this deadline, three seconds after run begins, unless
      // loading takes longer than that.
      long startMenuTime = (System.currentTimeMillis() + 3000);
      
      // Asks for a paint straight away, so the intro image drawn in init appears while graphics
      // and sounds load.
      repaint();

      // The half-second pause gives that repaint time to happen before the loading starts.
      try{ Thread.sleep(500);}catch(Exception e){}
      
      loadGraphics();
      loadSoundEffects();

      while (running)
      {
         /*
         * utilizzo una variabile long per registrare il tempo di inizio attuale
         * aggiungendo poi 50 millisecondi
         */
         long nextTime = (System.currentTimeMillis() + 50);
         switch (state) {

         /*
         * Nel caso in cui il gioco si trovi all'inizio nello stato di start:
         * se mancano più di 100 millisecondi a startMenuTime dormo il tempo rimanente
         */
            case STATE_START: {
               long timeLeft = startMenuTime - System.currentTimeMillis();
               if (timeLeft > 100)
               {
                  try{ Thread.sleep(timeLeft);}catch(Exception e){}
               }
            // dopo aver dormito lo stato del gioco diventa "menu" e chiamo la funzione prepareMenu()
               prepareMenu(); 
               break;
            }
            // Stato STATE_GAME_FLIP_INFOOUT
            case STATE_GAME_FLIP_INFOOUT: {
               // With viewWidth 296 and viewDw 1, the step grows 1, 2, 3 and so on; after 23 ticks
               // the width is 296 - 276 = 20, which is below the step of 23, so the board starts
               // growing back with that step.
               viewWidth -= viewDw;
               if (viewWidth >=viewDw) {viewDw++;}
               else {state = STATE_GAME_FLIP_BOARDIN;}
               refreshGame();
               repaint();
                  break;
               }
            // Stato STATE_GAME_FLIP_BOARDIN
            case STATE_GAME_FLIP_BOARDIN:{
               // Mirror of the shrink: from a width of 20, steps of 23, 22, down to 1 reach 296
               // with viewDw at 0, and the next tick snaps the width to the full 298 and starts
               // the round.
               viewWidth += viewDw;
               if (viewWidth < 298 && viewDw > 0) {viewDw--;}
               else 
               {
                  viewWidth = 298;
                  state = STATE_GAME_RUNNING;
                  // The clock and the bot timers start only at this point, so time spent on the
                  // flip is not counted against the round.
                  clockEndTime = System.currentTimeMillis() + 300000;
                  setupBotTimers();
               }
               refreshGame();
               repaint();
               break;
            }
            // Stato STATE_GAME_RUNNING
            case STATE_GAME_RUNNING:{
               // Each tick of a running round updates the standings, lets any bot whose deadline
               // has passed move, checks the time and then redraws.
               statsHolder.updatePositions();
               handleBots();
               updateClock();
               refreshGame();
               repaint();
               break;
            }
            // Stato STATE_GAME_OVER
            case STATE_GAME_OVER:{
               statsHolder.updatePositions();
         // dopo la pausa di fine partita giro la griglia
               if (System.currentTimeMillis() > gameOverEnd){flipBoardOut();}
               refreshGame();
               repaint();
               break;
            }
            // Stato STATE_GAME_FLIP_BOARDOUT
            case STATE_GAME_FLIP_BOARDOUT:{
               // Same accelerating shrink as STATE_GAME_FLIP_INFOOUT, but starting from the
               // board's 298 pixels.
               viewWidth -= viewDw;
               if (viewWidth >= viewDw) {viewDw++;}
               else {state = STATE_GAME_FLIP_INFOIN;}
               refreshGame();
               repaint();
               break;
            }
            // Stato STATE_GAME_FLIP_INFOIN
            case STATE_GAME_FLIP_INFOIN:{
               viewWidth += viewDw;
               // Grows the info panel back to 296 pixels, then re-enables the GO button that
               // flipInfoOut disabled, so a new round can start only once the animation has ended.
               if (viewWidth < 296 && viewDw > 0) { viewDw--;}
                  else
                  {
                     viewWidth = 296;
                     buttons[7].setActive(true);
                     state = STATE_GAME_INITIAL;
                  }
                  refreshGame();
                  repaint();
                  break;
            }
            default: break;
         }
         // Sleeps for the rest of the 50 ms tick, but for at least 10 ms, so a slow tick never
         // leaves the loop running on without a pause.
         long sleepTime = (nextTime - System.currentTimeMillis());
         try {
            if (sleepTime > 10) {
               Thread.sleep(sleepTime);
            } else {
               Thread.sleep(10);
            }
         } catch (Exception e) {
         }
      }
   }
   

   //THREAD: loads graphics required by the game
   public void loadGraphics()
   {
      // This static layer has to exist before prepareMenu draws into it; run calls loadGraphics
      // first, which ensures that.
      backBuffer = createImage(320,480);
      backBufferGraphics = backBuffer.getGraphics();

      // All images load inside one try block, so a single read failure leaves that image and every
      // later one null.
      try
      {
         menuBackground =  ImageIO.read(getClass().getResourceAsStream("/res/menuBackground.png")); 
         bigButtonUp =  ImageIO.read(getClass().getResourceAsStream("/res/longButtonUp.png"));
         bigButtonDown =  ImageIO.read(getClass().getResourceAsStream("/res/longButtonDown.png"));
         roundButtonUp =  ImageIO.read(getClass().getResourceAsStream("/res/buttonUp.png"));
         roundButtonDown =  ImageIO.read(getClass().getResourceAsStream("/res/buttonDown.png"));
         onlineText =  ImageIO.read(getClass().getResourceAsStream("/res/online_text.png"));
         bluetoothText =  ImageIO.read(getClass().getResourceAsStream("/res/bluetooth_text.png"));
         practiceText =  ImageIO.read(getClass().getResourceAsStream("/res/practice_text.png"));
         helpText =  ImageIO.read(getClass().getResourceAsStream("/res/help_text.png"));
         keysNarrow =  ImageIO.read(getClass().getResourceAsStream("/res/keysNarrow.png"));
         keysWide =  ImageIO.read(getClass().getResourceAsStream("/res/keysWide.png"));
         keysBar =  ImageIO.read(getClass().getResourceAsStream("/res/keysBar.png"));
         keysPoint =  ImageIO.read(getClass().getResourceAsStream("/res/keysPoint.png"));
         soundOn =  ImageIO.read(getClass().getResourceAsStream("/res/soundOn.png"));
         soundOff =  ImageIO.read(getClass().getResourceAsStream("/res/soundOff.png"));
         boardTop =  ImageIO.read(getClass().getResourceAsStream("/res/gametop.png"));
         boardBottom =  ImageIO.read(getClass().getResourceAsStream("/res/gamebottom.png"));
         squarePattern =  ImageIO.read(getClass().getResourceAsStream("/res/squarepattern.png"));
         backArrow =  ImageIO.read(getClass().getResourceAsStream("/res/leftArrow.png"));
         goText =  ImageIO.read(getClass().getResourceAsStream("/res/goText.png"));
         board =  ImageIO.read(getClass().getResourceAsStream("/res/board.png"));
         statsTop =  ImageIO.read(getClass().getResourceAsStream("/res/statsTop.png"));
         statsBottom =  ImageIO.read(getClass().getResourceAsStream("/res/statsBottom.png"));
         statsTabs[0] =  ImageIO.read(getClass().getResourceAsStream("/res/selectOnline.png"));
         statsTabs[1] =  ImageIO.read(getClass().getResourceAsStream("/res/selectBluetooth.png"));
         statsTabs[2] =  ImageIO.read(getClass().getResourceAsStream("/res/selectPractice.png"));
         gameCenter =  ImageIO.read(getClass().getResourceAsStream("/res/gameCenter.png"));
         latestSessionPlate =  ImageIO.read(getClass().getResourceAsStream("/res/latestSession.png"));
         overallPlate =  ImageIO.read(getClass().getResourceAsStream("/res/overall.png"));
         tabButtons[0] =  ImageIO.read(getClass().getResourceAsStream("/res/onlinePressed.png"));
         tabButtons[1] =  ImageIO.read(getClass().getResourceAsStream("/res/bluetoothPressed.png"));
         tabButtons[2] =  ImageIO.read(getClass().getResourceAsStream("/res/practicePressed.png"));
         tabButtons[3] =  ImageIO.read(getClass().getResourceAsStream("/res/invisible.png"));
         digitButtons[0] =  ImageIO.read(getClass().getResourceAsStream("/res/padkeyUp.png"));
         digitButtons[1] =  ImageIO.read(getClass().getResourceAsStream("/res/padkeyDown.png"));
         keypads[0] =  ImageIO.read(getClass().getResourceAsStream("/res/narrowPad.png"));
         keypads[1] =  ImageIO.read(getClass().getResourceAsStream("/res/widePad.png"));
         keypads[2] =  ImageIO.read(getClass().getResourceAsStream("/res/longPad.png"));
         keypads[3] =  ImageIO.read(getClass().getResourceAsStream("/res/pointPad.png"));
         solvedText =  ImageIO.read(getClass().getResourceAsStream("/res/solvedText.png"));
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      int tempPix[] = new int[1024];
      
      for (int i = 0; i < 5; i++)
      {
         for (int j = 0; j < FADE_CYCLES; j++)
         {
            // Alpha falls by about 255/10 per frame: frame 0 is 0xFF, frame 1 is 0xFF - 25 = 230
            // and frame 9 is 0xFF - 229 = 26, with the slot's colour in the low 24 bits.
            int c = ((0xFF - j * 0xFF / FADE_CYCLES) << 24) | COL_HEX[i];
            for (int k = 0; k < 1024; k++)
            {
               tempPix[k] = c;
            }
            // Each frame is a solid 32x32 ARGB square, one pixel smaller than the 33-pixel cell
            // pitch.
            fadeImages[i][j] = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            fadeImages[i][j].setRGB(0, 0, 32, 32, tempPix, 0, 32);
         }
      }
      
      // The last argument of each button equals its array index and matches the tag numbers listed
      // above SButtonPressed.
      buttons[ 0] = new SButton(this, 168, 115, bigButtonUp, bigButtonDown, onlineText, 31, 17, 0);
      buttons[ 1] = new SButton(this,  89, 190, bigButtonUp, bigButtonDown, bluetoothText, 31, 17, 1);
      buttons[ 2] = new SButton(this,  89, 269, bigButtonUp, bigButtonDown, practiceText, 31, 17, 2);
      buttons[ 3] = new SButton(this, 168, 348, bigButtonUp, bigButtonDown, helpText, 31, 17, 3);
      buttons[ 4] = new SToggleButton(this,  13, 343, roundButtonUp, roundButtonDown, 4);
      buttons[ 5] = new SToggleButton(this,  76, 401, roundButtonUp, roundButtonDown, 5);
      // Picture order matters: SButtonPressed reads picture 0 of button 4 as sound on, and uses
      // button 5's picture index directly as keypadNum.
      Image soundIcons[] = {soundOn, soundOff};
      Image keyIcons[] = {keysNarrow, keysWide, keysBar, keysPoint};
      ((SToggleButton)buttons[ 4]).setPics(soundIcons);
      ((SToggleButton)buttons[ 5]).setPics(keyIcons);
      buttons[ 6] = new SToggleButton(this,  17,   4, roundButtonUp, roundButtonDown, 6);
      Image backIcons[] = {backArrow};
      ((SToggleButton)buttons[ 6]).setPics(backIcons);
      buttons[ 7] = new SToggleButton(this, 123, 326, roundButtonUp, roundButtonDown, 7);
      Image goIcons[] = {goText};
      ((SToggleButton)buttons[ 7]).setPics(goIcons);
      buttons[ 8] = new SToggleButton(this,  14,   9, roundButtonUp, roundButtonDown, 8);
      ((SToggleButton)buttons[ 8]).setPics(backIcons);
      buttons[ 9] = new SToggleButton(this,  10, 404, roundButtonUp, roundButtonDown, 9);
      Image gameCenterIcons[] = {gameCenter};
      ((SToggleButton)buttons[ 9]).setPics(gameCenterIcons);
      // The three stats tabs take the invisible image for their up and label pictures and a
      // pressed-tab image for their down picture.
      buttons[10] = new SButton(this,  -1,  96, tabButtons[3], tabButtons[0], tabButtons[3],  0,  0, 10);
      buttons[11] = new SButton(this,  82,  96, tabButtons[3], tabButtons[1], tabButtons[3],  0,  0, 11);
      buttons[12] = new SButton(this, 205,  97, tabButtons[3], tabButtons[2], tabButtons[3],  0,  0, 12);
 
      // infoView is 296 pixels square and gridView 298, the full widths that the flip animations
      // scale back to.
      infoView = createImage(296,296);
      infoG = infoView.getGraphics();
      gridView = createImage(298,298);
      gridG = gridView.getGraphics();

      // The unit and peer tables must be built before loadBoardData calls solveBoard.
      setUpIndices();

   }

   
   //THREAD: prepares the menu interface
   public void prepareMenu()
   {
      // On the menu only buttons 0 to 5 are active: the four large buttons and the sound and
      // keypad toggles.
      state = STATE_MENU;

      backBufferGraphics.drawImage(menuBackground,0,0,this);

      for(int i = 0; i < NUM_BUTTONS; i++)
      {
         buttons[i].setActive(i < 6);
      }

      refreshMenu();
      repaint();
   }

   //draw the backBuffer then the buttons onto background
   // NO THREAD
   public void refreshMenu()
   {
      backgroundGraphics.drawImage(backBuffer, 0,0,this);
      drawButtons();
   }

   //NO THREAD
   public void drawButtons()
   {
      for(int i = 0; i < NUM_BUTTONS; i++)  buttons[i].draw(backgroundGraphics);
   }
   
   // THREAD: prepares the game interface
   public void prepareGame()
   {
      state = STATE_GAME_INITIAL;
      firstRound = true;
      // Starting a game from the menu begins a new session; the overall counters carry on.
      lastMatches = 0;
      lastWins = 0;
      lastLosses = 0;
      lastPositionSum = 0;

      refreshInfoView();

      // refresh backBuffer and activate the back and GO buttons
      backBufferGraphics.drawImage(squarePattern, 0,  0,this);
      backBufferGraphics.drawImage(boardTop,      0,  0,this);
      backBufferGraphics.drawImage(boardBottom,   0,438,this);
      // On the game screen only the back button (6) and GO (7) are active.
      for(int i = 0; i < NUM_BUTTONS; i++) buttons[i].setActive(i == 6 || i == 7);
      
      // A fresh StatsHolder for each session, with player 0 as the human and 1 to 3 as the bots,
      // matching the player numbers passed to correctNumber.
      statsHolder = new StatsHolder(105, 8, statsFont, numberFont, numberFM);

      statsHolder.setName(0, "You");
      statsHolder.setName(1, "Bot_A");
      statsHolder.setName(2, "Bot_B");
      statsHolder.setName(3, "Bot_C");

      keypadVisible = false;
      // Clears every highlight slot, so no fade left from an earlier session is drawn.
      for (int i = 0; i < 5; i++) selections[i] = -1;
      // The clock shows 5:00 until the round starts and updateClock takes over.
      secondsLeft = 300;

      refreshGame();
      repaint();
   }
   
   // THREAD: render the game interface
   public void refreshGame()
   { 
      // Layers are drawn back to front: static frame, clock, the panel or board for the current
      // state, buttons, standings, fades, and finally the keypad on top.
      backgroundGraphics.drawImage(backBuffer, 0, 0,this); //Disegno il backBuffer
      drawClock();
      
      if (state == STATE_GAME_INITIAL)
      {
         backgroundGraphics.drawImage(infoView, 12, 136,this);
      }
      else if (state == STATE_GAME_FLIP_INFOOUT || state == STATE_GAME_FLIP_INFOIN)
      {
         // During a flip the panel is scaled to viewWidth and centred on x = 160; for example, a
         // width of 20 is drawn from x = 150.
         backgroundGraphics.drawImage(infoView, 160 - viewWidth / 2, 136, viewWidth, 296,this);
      }
      else if (state == STATE_GAME_FLIP_BOARDIN || state == STATE_GAME_FLIP_BOARDOUT)
      {
         backgroundGraphics.drawImage(gridView, 160 - viewWidth / 2, 135, viewWidth, 298,this);
      }
      else if (state == STATE_GAME_RUNNING || state == STATE_GAME_OVER)
      {
         // Once running, the grid is drawn at full size at (11, 135), one pixel up and left of the
         // cell origin (12, 136) used for hit tests and fades.
         backgroundGraphics.drawImage(gridView, 11, 135,this);
      }
      
      drawButtons();
      statsHolder.draw(backgroundGraphics);

       // draw fades
      for (int i = 0; i < 5; i++)
      {
         if (selections[i] >= 0)
         {
            // Cells are 33 pixels apart from (12, 136): cell 11 is column 2, row 1, so its fade is
            // drawn at (78, 169).
            backgroundGraphics.drawImage(fadeImages[i][fadeImageNum[i]], 12 + 33 * (selections[i] % 9), 136 + 33 * (selections[i] / 9), this);
            if (i == 4)
            {
               backgroundGraphics.setColor(Color.BLACK);
               backgroundGraphics.setFont(clockFont);
               // The wrong digit is centred in its 32-pixel square, with its baseline 26 pixels
               // down.
               backgroundGraphics.drawChars(wrongDigit, 0, 1, 12 + 33 * (selections[i] % 9) + 16 - clockFM.charWidth(wrongDigit[0]) / 2, 136 + 26 + 33 * (selections[i] / 9));
            }
            // A slot with delta 0, the player's pending selection, stays on frame 0 and never
            // expires here; other slots step once per refresh and are cleared after frame 9.
            fadeImageNum[i] += fadeImageDelta[i];
            if (fadeImageNum[i] >= FADE_CYCLES) {selections[i] = -1;}
         }
      }
      
      if(keypadVisible) drawKeypad();
   }
   
   // THREAD : Refresher 
   public void refreshInfoView()
   {
      // Draws into infoView rather than onto the screen; refreshGame later copies it directly or
      // scales it during a flip.
      infoG.setColor(Color.LIGHT_GRAY);
      infoG.fillRect(0,0,296,296);
      infoG.drawImage(roundButtonUp, 111, 190, this);
      infoG.drawImage(goText, 111, 190, this);
      infoG.drawImage(practiceText, 68, 34, this);
      infoG.setColor(Color.DARK_GRAY);
      infoG.setFont(statsFont);
      int y = 96;
      
      for (int i = 0; i < 4; i++)
      {
         String s;
         if (firstRound) s = firstRoundText[i];
         else            s = secondRoundText[i];
         // Each line is centred on x = 148, half the panel width, and lines sit 22 pixels apart
         // starting at baseline 96.
         infoG.drawString(s, 148 - statsFM.stringWidth(s) / 2, y);
         y += 22;
      }
      

   }
   
   // METHOD : draw clock time
   public void drawClock()
   {
      backgroundGraphics.setFont(clockFont);
      // Formats m:ss from whole seconds: for 125, minutes are 2, 125 % 60 / 10 = 0 and 125 % 10 =
      // 5, which gives 2:05.
      String clockText = (secondsLeft / 60) + ":" + (secondsLeft % 60 / 10) + "" + secondsLeft % 10;
      backgroundGraphics.setColor(Color.WHITE);
      // The clock text is centred on x = 52 at baseline 106.
      backgroundGraphics.drawString(clockText, 52 - clockFM.stringWidth(clockText) / 2, 106);
   }
   
   // METHOD : update clock time with the current system time
   public void updateClock()
   {
      // The cast applies to the difference before the division, and integer division truncates
      // toward zero, so -500 ms still gives 0; the round ends only once the difference reaches
      // -1000 ms.
      secondsLeft = (int)(clockEndTime - System.currentTimeMillis()) / 1000;
      
      // Clamped so the clock reads 0:00, then the round ends as not solved; gameOver changes the
      // state, and updateClock is called only in the running state, so it is not called again.
      if (secondsLeft < 0)
      {
         secondsLeft = 0;
         gameOver(false);
      }
   }
   
   // METHOD: start the animation from the info view to the game board
   public void flipInfoOut()
   {
      // The new puzzle is shuffled, solved and drawn into gridView before the flip starts, so the
      // board is ready to be scaled in as soon as the panel has shrunk; GO stays inactive until
      // STATE_GAME_FLIP_INFOIN ends.
      prepareNewRound();
      buttons[7].setActive(false);
      viewWidth = 296;
      viewDw = 1;
      state = STATE_GAME_FLIP_INFOOUT;
   }
   
   // METHOD : start the animation from the game board back to the info view
   public void flipBoardOut()
   {
      // The panel text is redrawn first because gameOver has cleared firstRound, so the panel now
      // shows the play-again lines.
      refreshInfoView();
      viewWidth = 298;
      viewDw = 1;
      state = STATE_GAME_FLIP_BOARDOUT;
   }
   
   // METHOD: prepare game view 
   public void prepareNewRound()
   {
      // Order matters: prepareBoard draws the givens that loadBoardData has just put into map, and
      // then the scores are cleared for the new round.
      loadBoardData();
      prepareBoard();
      statsHolder.clearAllScores();
   }
   
   // METHOD that load the data related to game board
   public void loadBoardData()
   {
      // Picks one of ten stored puzzles, board0 to board9, and keeps only the digit characters in
      // reading order, so any layout or separators in the file are ignored; 0 marks an empty cell.
      String s = getStringFromResource("/res/boards/board" + rnd.nextInt(10) + ".txt"); // imposto e carico la griglia da gioco

      int initial[] = new int[81];
      int l = s.length();
      int m = 0;
      
      for (int i = 0; i < l; i++)
      {
         int k = s.charAt(i);
         if (k >= '0' && k <= '9') initial[m++] = k - '0';
      }
      

      // Six permutations of 0, 1, 2, three entries each; an offset of 3 * rnd.nextInt(6) selects
      // one, for example offset 3 gives 1, 2, 0.
      int permutations[] =
      {
          0,1,2, 1,2,0, 2,0,1,
          2,1,0, 1,0,2, 0,2,1
      };
      

      int colShift[] = new int[9];
      int rowShift[] = new int[9];
      
      int numShift[][] = new int[10][2];
      
      // k orders the three column stacks and m the three row bands; inside the loop, l and n are
      // drawn afresh for each stack and band and order the columns or rows within it.
      int k = 3 * rnd.nextInt(6);
      m = 3 * rnd.nextInt(6);
      
      for (int i = 0; i < 3; i++)
      {
         l = 3 * rnd.nextInt(6);
         int n = 3 * rnd.nextInt(6);
         
         for (int j = 0; j < 3; j++)
         {
            // For example, k = 3 and l = 0 give stack 0 the source columns 3, 4, 5; moving whole
            // stacks and bands, and lines within them, keeps every row, column and box valid, so
            // the result is still a proper Sudoku.
            colShift[i * 3 + j] = permutations[k + i] * 3 + permutations[l + j];
            rowShift[i * 3 + j] = permutations[m + i] * 3 + permutations[n + j];
         }
      }

      for (int i = 0; i < 10; i++)
      {
         numShift[i][0] = i;
         // Each digit gets a random key from 0 to 1022; sorting entries 1 to 9 by key turns their
         // digits into a random relabelling, while entry 0 stays 0 so empty cells stay empty.
         numShift[i][1] = rnd.nextInt(1023);
      }
      
      // Exchange sort over indices 1 to 9 into descending key order, swapping the digit and its
      // key together; index 0 is never touched.
      for (int i = 1; i < 9; i++)
      {
         for (int j = i + 1; j < 10; j++)
         {
            if (numShift[i][1] < numShift[j][1])
            {
               k = numShift[i][1];
               numShift[i][1] = numShift[j][1];
               numShift[j][1] = k;
               k = numShift[i][0];
               numShift[i][0] = numShift[j][0];
               numShift[j][0] = k;
            }
         }
      }
      
      for (int i = 0; i < 9; i++)
      {
         for (int j = 0; j < 9; j++)
         {
            // Output cell (i, j) takes the input cell at shuffled row rowShift[i] and column
            // colShift[j], then relabels its digit; a 0 maps to 0.
            map[i * 9 + j] = numShift[initial[rowShift[i] * 9 + colShift[j] ]][0];
         }
      }

      solved = false;
      solveCount = 0;
      int tempSol[] = new int[81];


      for (int i = 0; i < 81; i++)
      {
         tempSol[i] = map[i];
         if (map[i] > 0) solveCount++;
      }

      // Solving a copy keeps map as the puzzle, while solution receives the complete grid.
      solveBoard(tempSol, solveCount);
   }
   
   //METHOD: solve board
   public void solveBoard(int cells[], int filledCount)
   {
      // Depth-first search that fills one cell per level and undoes it on return. At each level it
      // scans all 27 units for a missing digit with the fewest possible cells, then tries each of
      // those cells in turn. Once solved is true, every later call returns at once, so solution
      // keeps the first full grid found.
      int leastOptions = 10;
      int optPos[] = new int[9];
      int optDigit = 0;
      int tempPos[] = new int[9];
      boolean filled[] = new boolean[10];
      
      if (!solved)
      {
         if (filledCount == 81)
         {
             solved = true;
             for (int i = 0; i < 81; i++)
                solution[i] = cells[i];
         }
         else
         {
            for (int i = 0; i < 27; i++)
            {
               for (int j = 1; j < 10; j++) filled[j] = false;
               
               // Marks the digits already present in unit i; empty cells set filled[0], which the
               // digit loops never read.
               for (int j = 0; j < 9; j++) filled[cells[baseIx[i][j]]] = true;
               for (int j = 1; j < 10; j++)
               {
                  if (!filled[j])
                  {
                     int tempOpt = 0;
                     for (int k = 0; k < 9; k++)
                     {
                        // Stops recording once this digit already has as many possible cells as
                        // the best found so far, since it can no longer beat it.
                        if (tempOpt < leastOptions)
                        {
                          if (cells[baseIx[i][k]] == 0)
                          {
                             int l = baseIx[i][k];
                             boolean found = false;
                             // A cell is possible for j only when none of its 20 peers already
                             // holds j.
                             for (int m = 0; m < 20; m++)
                                found = found || (cells[scanIx[l][m]] == j);
                             if (!found) tempPos[tempOpt++] = l;
                          }
                        }
                     }
                     // The digit with the fewest possible cells wins, and ties keep the earliest;
                     // a digit that fits only one cell gives leastOptions 1, and the search then
                     // simply places it.
                     if (tempOpt > 0 && tempOpt < leastOptions)
                     {
                        for (int m = 0; m < tempOpt; m++)
                        {
                           optPos[m] = tempPos[m];
                        }
                        leastOptions = tempOpt;
                        optDigit = j;
                     } else if(tempOpt == 0)
                     {
                        // A missing digit with no possible cell marks a dead end; pushing i and j
                        // past their bounds ends both scans at once.
                        i = 27;
                        j = 10;
                     }
                  }
               }
            }
            // A value of 10 means no candidate was recorded, so nothing is tried.
            if (leastOptions < 10)
            {
               for (int i = 0; i < leastOptions; i++)
               {
                  cells[optPos[i]] = optDigit;
                  // Each level adds exactly one digit, so filledCount reaches 81 exactly when the
                  // grid is full, given that it started as the count of givens.
                  solveBoard(cells, filledCount + 1);
                  // The undo puts cells back to the givens as the search unwinds; by then solution
                  // already holds its own copy.
                  cells[optPos[i]] = 0;
               }
            }
         }
      }
   }
   
   /**
    * Redraws gridView from the empty board image and writes each given in grey, centred in its
    * 33-pixel cell with the baseline 27 pixels down; player and bot answers are added later in
    * black by correctNumber.
    */
   public void prepareBoard()
   {
      gridG.drawImage(board, 0, 0,this);
      gridG.setFont(clockFont);
      gridG.setColor(Color.GRAY);
      char c[] = new char[1];
      for (int i = 0; i < 9; i++)
      {
         for (int j = 0; j < 9; j++)
         {
            if (map[i * 9 + j] > 0)
            {
               c[0] = (char)('0' + map[i * 9 + j]);
               gridG.drawChars(c, 0, 1, 33 * j + 17 - clockFM.charWidth(c[0]) / 2, 27 + 33 * i);
            }
         }
      }
   }
   
   // METHOD: setup a keypad view
   public void setupKeypad(int x, int y)
   {
      // Works out the pad origin from the touched point and each key's offset for the current
      // keypadNum, then shows the keypad with no key pressed.
      int k = 0;
      
      switch(keypadNum)
      {
         case 0:
            // Narrow pad: a 3x3 grid of keys 31 pixels apart, placed 50 pixels up and left of the
            // point; only x is clamped, to -2 through 222, so a point at x = 300 gives 250, which
            // is clamped to 222.
            padX = x - 50;
            padY = y - 50;
            if (padX < -2) padX = -2;
            else if (padX > 222) padX = 222;
            for (int i = 0; i < 3; i++)
            {
               for (int j = 0; j < 3; j++)
               {
                  digitX[k] = 2 + j * 31;
                  digitCX[k] = digitX[k] + (32 - clockFM.charWidth(padChars[i])) / 2;
                  digitY[k] = 2 + i * 31;
                  digitCY[k] = digitY[k++] + clockFM.getHeight();
               }
            }
            break;
         case 1:
            // Wide pad: keys 46 pixels apart, offset 65 pixels from the point, with x clamped to
            // at most 192.
            padX = x - 65;
            padY = y - 65;
            if (padX < -2) padX = -2;
            else if (padX > 192) padX = 192;
            for (int i = 0; i < 3; i++)
            {
               for (int j = 0; j < 3; j++)
               {
                  digitX[k] = 2 + j * 46;
                  digitCX[k] = digitX[k] + (32 - clockFM.charWidth(padChars[i])) / 2;
                  digitY[k] = 2 + i * 46;
                  digitCY[k] = digitY[k++] + clockFM.getHeight();
               }
            }
            break;
         case 2:
            // Bar pad: a fixed row of nine keys 33 pixels apart below the board, whichever cell
            // was touched.
            padX = 10;
            padY = 433;

            for (int i = 0; i < 9; i++)
            {
               digitX[k] = 2 + i * 33;
               digitCX[k] = digitX[k] + (32 - clockFM.charWidth(padChars[i])) / 2;
               digitY[k] = 2;
               digitCY[k] = digitY[k++] + clockFM.getHeight();
            }
            break;
         case 3:
            padX = x - 50;
            // Pointing pad: the same 3x3 spacing as the narrow pad, but placed 152 pixels above
            // the point.
            padY = y - 152;
            if (padX < -2) padX = -2;
            else if (padX > 222) padX = 222;

            for (int i = 0; i < 3; i++)
            {
               for (int j = 0; j < 3; j++)
               {
                  digitX[k] = 2 + j * 31;
                  digitCX[k] = digitX[k] + (32 - clockFM.charWidth(padChars[i])) / 2;
                  digitY[k] = 2 + i * 31;
                  digitCY[k] = digitY[k++] + clockFM.getHeight();
               }
            }
            break;
            
            default: break;

      }
      keypadVisible = true;
      // A new keypad starts with no key pressed, so mouseReleased ignores the release that ends
      // the press which opened it.
      padKeyPressed = -1;
   }
   
   // METHOD: draw keypad
   public void drawKeypad()
   {
      backgroundGraphics.setFont(clockFont);
      backgroundGraphics.setColor(Color.BLACK);
      backgroundGraphics.drawImage(keypads[keypadNum], padX, padY, this);
      
      for (int i = 0; i < 9; i++)
      {
         // Key i uses the pressed image while it is the key being held down.
         backgroundGraphics.drawImage(digitButtons[padKeyPressed == i?1:0], padX + digitX[i], padY + digitY[i], this);
         backgroundGraphics.drawChars(padChars, i, 1, padX + digitCX[i], padY + digitCY[i]);
      }
   }
   
   // METHOD : do the correct number
   public void correctNumber(int pos, int player)
   {
      // Starts the entering player's colour fade on the cell at frame 0, advancing one frame per
      // refresh.
      selections[player] = pos;
      fadeImageNum[player] = 0;
      fadeImageDelta[player] = 1;
      gridG.setColor(Color.BLACK);
      char c[] = new char[1];
      c[0] = (char)('0' + solution[pos]);
      gridG.drawChars(c, 0, 1, 33 * (pos % 9) + 17 - clockFM.charWidth(c[0]) / 2, 27 + 33 * (pos / 9));
      // Writes the digit into gridView in black and into map; the value written is always
      // solution[pos], whoever entered it.
      map[pos] = solution[pos];

      // When a bot fills the cell the player has selected, the player's highlight and keypad are
      // dropped, so the pending entry cannot target a filled cell.
      if (player != 0)
      {
         if (selections[0] == pos)
         {
            selections[0] = -1;
            keypadVisible = false;
         }
      }
      
      statsHolder.adjustScore(player, 1);
      solveCount++;
      playSoundEffect(SOUND_CORRECT);
      // The 81st filled cell ends the round as solved, whoever fills it.
      if (solveCount >= 81) gameOver(true);
   }
   
   // METHOD: do not the correct number (- 2 punti)...
   public void incorrectNumber(int num, int pos, int player)
   {
      // Wrong entries share slot 4, the red fade that also shows the wrong digit; a new wrong
      // entry restarts it on the new cell.
      selections[4] = pos;
      fadeImageNum[4] = 0;
      fadeImageDelta[4] = 1;
      // A wrong digit costs 2 points against 1 for a right one; map is left unchanged, so the cell
      // stays open.
      statsHolder.adjustScore(player, -2);

      wrongDigit[0] = (char)('0' + num);
      playSoundEffect(SOUND_WRONG);
   }
   
   // METHOD: gameOver if solved or not
   public void gameOver(boolean solved)
   {
      // The parameter shadows the solved field, which keeps the solver's value; here it only
      // chooses the banner and the sound.
      if (solved)
      {
         gridG.drawImage(solvedText, 69, 127, this);
         playSoundEffect(SOUND_SOLVED);
      } else
      {
         playSoundEffect(SOUND_TIMEDOUT);
      }
      
      // Clearing firstRound makes the next info panel show the play-again text.
      firstRound = false;
      state = STATE_GAME_OVER;
      lastMatches++;
      overallMatches++;
      // Position 1 counts as a win and 4, last of four players, as a loss; positions 2 and 3 count
      // only toward matches and the position sum, so positions 1, 3 and 2 give an average of 2.00.
      int myPos = statsHolder.getMyPos();
      lastPositionSum += myPos;
      overallPositionSum += myPos;
      
      if (myPos == 1)
      {
         lastWins++;
         overallWins++;
      }
      else if (myPos == 4)
      {
         lastLosses++;
         overallLosses++;
      }

      // The run loop keeps the finished board on screen until this moment, then flips it out.
      gameOverEnd = System.currentTimeMillis() + GAME_OVER_PAUSE;
   }
   
   // METHOD: used for calculate thinking times
   public long botThinkTime(int botNum)
   {
      // Bot 0 waits 5000 to 7999 ms, bot 1 7000 to 10999 ms and bot 2 9000 to 13999 ms, because
      // nextInt(randT) returns 0 to randT - 1; the result is an absolute deadline.
      int baseT, randT;
      if (botNum == 0)
      {
         baseT = 5000;
         randT = 3000;
      } else if (botNum == 1)
      {
         baseT = 7000;
         randT = 4000;
      } else
      {
         baseT = 9000;
         randT = 5000;
      }
      return System.currentTimeMillis() + baseT + rnd.nextInt(randT);
   }
   
   // METHOD: Set up bot timers
   public void setupBotTimers()
   {
      for (int i = 0; i < 3; i++)
      {
         botTimers[i] = botThinkTime(i);
      }
   }
   
   // METHOD: Managing computer's behaviour in filling nums grid
   public synchronized void handleBots()
   {
      // Each of the three bots (players 1 to 3) acts once its deadline passes. It picks a random
      // cell and walks forward up to 10 cells, wrapping at 81, looking for an empty one. If none
      // is found, the timer is not reset and the bot tries again on the next tick.
      // It holds the lock of the mouse and key handlers, which fill cells on the event thread.
      boolean foundNum[] = new boolean[9];
      long now = System.currentTimeMillis();
      
      for (int i = 0; i < 3; i++)
      {
         if (botTimers[i] < now)
         {
            int pos = rnd.nextInt(81);
            int k = 0;
            while (map[pos] > 0 && k < 10)
            {
               pos = (pos + 1) % 81; k++;
            }
            if (map[pos] == 0)
            {
               /* pos è una casella vuota: conto le cifre presenti nelle 20 caselle collegate */
               for (int j = 0; j < 9; j++) foundNum[j] = false;
               
               // Peers are read from map, the grid as it stands, so only a cell whose digit the
               // grid already forces passes the count of 8 below.
               for (int j = 0; j < 20; j++)
               {
                  if (map[scanIx[pos][j]] > 0) foundNum[map[scanIx[pos][j]] - 1] = true;
               }
               
               int foundCount = 0;
               int missingNum = 0;
               
               for (int j = 0; j < 9; j++)
               {
                  if (foundNum[j]) foundCount++;
                  else missingNum = j;
               }

               // An empty cell with fewer than eight distinct peer digits also leaves the deadline
               // expired, so the bot tries a new random cell on the next tick.
               if (foundCount == 8)
               {
                  // Bot i plays as player i + 1, which selects its fade colour and its score row.
                  correctNumber(pos, i + 1);
                  botTimers[i] = botThinkTime(i);
               }
            }
         }
      }
   }
   
   // THREAD: prepare stats
   public void prepareStats()
   {
      state = STATE_STATS;
      
      // On the stats screen only buttons 8 to 12 are active: the back button, the game-center
      // button and the three tabs.
      for (int i = 0; i < NUM_BUTTONS; i++)
         buttons[i].setActive(i > 7);
      
      drawStatsBackground();
      refreshStats();
      repaint();
   }
   
   // METHOD: draw stats background
   public void drawStatsBackground()
   {
      backBufferGraphics.drawImage(squarePattern,   0,  0,this);
      backBufferGraphics.drawImage(statsTop,        0,  0,this);
      backBufferGraphics.drawImage(statsBottom,     0,325,this);
      backBufferGraphics.drawImage(statsTabs[tabNum],0, 85,this);
      backBufferGraphics.drawImage(latestSessionPlate,20,156,this);
      backBufferGraphics.drawImage(overallPlate,91, 287,this);

      // last session
      int matches = 0;
      int wins = 0;
      int losses = 0;
      double average = 0;

      // Only the practice tab (2) has counters; the other tabs show zeros and a dash.
      if (tabNum == 2)
      {
         matches = lastMatches;
         wins = lastWins;
         losses = lastLosses;
         // A zero match count keeps the average at 0, which drawPlateStats prints as a dash, and
         // avoids dividing by zero.
         if (lastMatches > 0)
            average = lastPositionSum * 1.0d / lastMatches;
         else
            average = 0;
      }

      drawPlateStats(20,156, matches, wins, losses, average);

      // overall
      matches = 0;
      wins = 0;
      losses = 0;
      average = 0;

      if (tabNum == 2)
      {
         matches = overallMatches;
         wins = overallWins;
         losses = overallLosses;
         if (overallMatches > 0)
            average = (overallPositionSum * 1.0d) / overallMatches;
         else
            average = 0;
      }

      drawPlateStats(91,287, matches, wins, losses, average);
   }
   
   // METHOD: draw plate stats
   public void drawPlateStats(int x, int y, int matches, int wins, int losses, double average)
   {
      backBufferGraphics.setFont(statsFont);
      backBufferGraphics.setColor(Color.DARK_GRAY);

      backBufferGraphics.drawString("Matches",   x + 17, y + 45);
      backBufferGraphics.drawString("Won",       x + 17, y + 71);
      backBufferGraphics.drawString("Lost",      x + 111,y + 71);
      backBufferGraphics.drawString("Average pos.", x + 17, y + 97);

      String matchesText = matches + "", winsText = wins + "", lossesText = losses + "", averageText;
      
      // Trims to one digit, the point and two decimals: 2.5 becomes 2.50001000 and then 2.50,
      // while the added 0.00001 lifts a value such as 1.9999999 to 2.00 rather than 1.99.
      if (average <= 0) averageText = "-";
      else averageText = (average + 0.00001 + "000").substring(0, 4);

      // Numbers are right-aligned at x + 193, or x + 102 for wins, by subtracting their rendered
      // width.
      backBufferGraphics.drawString(matchesText,x + 193 - statsFM.stringWidth(matchesText), y + 45);
      backBufferGraphics.drawString(winsText,   x + 102 - statsFM.stringWidth(winsText),    y + 71);
      backBufferGraphics.drawString(lossesText, x + 193 - statsFM.stringWidth(lossesText),  y + 71);
      backBufferGraphics.drawString(averageText,x + 193 - statsFM.stringWidth(averageText), y + 97);
   }
   
   // METHOD : draw the backBuffer then the buttons onto background
   public void refreshStats()
   {
      backgroundGraphics.drawImage(backBuffer, 0, 0,this);
      drawButtons();
   }
   
   
   // ============================================================================
   // 
   // RENDERER METHOD : => disegna l'immagine di background sullo schermo
   //
   // 
   // ============================================================================

   @Override
   public void paint(Graphics g)
   {
      // paint defers to update, which copies the finished background image in a single draw.
      update(g);
   }

   /**
    * Overriding update skips the component's default clearing before painting and draws only the
    * composed background image.
    */
   @Override
   public void update(Graphics g)
   {
      g.drawImage(background, 0, 0, this);
   }


   //MOUSE FUNCTION
   @Override
   public void mouseClicked(MouseEvent me)
   {
      
   }

   @Override
   public synchronized void mousePressed(MouseEvent me)
   {
      // The buttons exist only once loading ends, so the intro ignores the mouse.
      if (state == STATE_START) return;
      int x = me.getX();
      int y = me.getY();
      // A local flag, separate from the field of the same name; it becomes true when any button
      // reports a change.
      boolean needsUpdate = false;
      
      for (int i = 0; i < NUM_BUTTONS; i++)
      {
          needsUpdate |= buttons[i].checkPressed(x, y);
      }

      if (state == STATE_GAME_RUNNING)
      {
         if (keypadVisible)
         {
            for (int i = 0; i < 9; i++)
            {
               if (x >= padX + digitX[i] &&
                   y >= padY + digitY[i] &&
                   x < padX + digitX[i] + 30 &&
                   y < padY + digitY[i] + 30) padKeyPressed = i;
            }
            // A press on a key sets x to -100, which fails both the grid bounds and the x >= 0
            // test below, so the keypad stays open until the release.
            if (padKeyPressed >= 0) {x = -100;} 
         }

         if (x > 11 && y > 135 && x < 309 && y < 433)
         {
            // Cell index from pixels: x = 100, y = 200 give column (100 - 12) / 33 = 2 and row
            // (200 - 136) / 33 = 1, so cell 11; the bounds above keep both values within 0 to 8.
            selection = ((x - 12) / 33) + 9 * ((y - 136) / 33);

            if (map[selection] == 0)
            {
               selections[0] = selection;
               fadeImageNum[0] = 0;
               // Delta 0 holds the highlight at full strength while the keypad is open.
               fadeImageDelta[0] = 0;
               // Passes roughly the centre of the cell, 33 pixels per cell plus 16, as the point
               // the keypad is placed around.
               setupKeypad(11 + 33 * (selection % 9) + 16, 136 + 33 * (selection / 9) + 16);
            } else
            {
               if (keypadVisible)
               {
                  selections[0] = -1;
                  keypadVisible = false;
               }
            }
         } else if (keypadVisible && x >= 0)
         {
            selections[0] = -1;
            keypadVisible = false;
         }
      }
      if (needsUpdate)
      {
         switch(state)
         {
            case STATE_MENU:        refreshMenu();   repaint(); break;
            case STATE_GAME_INITIAL:
            case STATE_GAME_FLIP_INFOOUT:
            case STATE_GAME_FLIP_BOARDIN:
            case STATE_GAME_RUNNING:refreshGame();   repaint(); break;
            case STATE_STATS:       refreshStats();  repaint(); break;
            default : break;
         }
      }
   }

   @Override
   public synchronized void mouseReleased(MouseEvent me)
   {
      if (state == STATE_START) return;
      int x = me.getX();
      int y = me.getY();
      boolean needsUpdate = false;

      for (int i = 0; i < NUM_BUTTONS; i++)
      {
         needsUpdate |= buttons[i].checkUnpressed(x, y);
      }
      
      // When no key was pressed, as on the release after a press that opened the keypad on a cell,
      // the keypad stays open.
      if (state == STATE_GAME_RUNNING && keypadVisible)
      {
         // A digit counts only if the release lands inside the same 30-pixel key that was pressed;
         // releasing anywhere else cancels the entry, and the keypad closes either way.
         if (padKeyPressed >= 0)
         {
            if (x >= padX + digitX[padKeyPressed] &&
                y >= padY + digitY[padKeyPressed] &&
                x <  padX + digitX[padKeyPressed] + 30 &&
                y <  padY + digitY[padKeyPressed] + 30)
            {
               // Key index 0 holds the digit 1, so the value compared is padKeyPressed + 1.
               if (solution[selections[0]] == padKeyPressed + 1)
                  correctNumber(selections[0], 0);
               else
               {
                  incorrectNumber(padKeyPressed + 1, selections[0], 0);
                  selections[0] = -1;
               }
            } else
            {
               selections[0] = -1;
            }
            keypadVisible = false;
         }
      }
      
      // The running state is not in this switch; the runner thread redraws it every tick.
      if (needsUpdate)
      {
         switch(state)
         {
            case STATE_MENU:        refreshMenu();   repaint(); break;
            case STATE_GAME_INITIAL:
            case STATE_GAME_FLIP_INFOOUT:
            case STATE_GAME_FLIP_BOARDIN: refreshGame();   repaint(); break;
            case STATE_STATS:       refreshStats();  repaint(); break;
            default : break;
         }
      }
   }

   @Override
   public void mouseEntered(MouseEvent me)
   {
        
   }

   @Override
   public void mouseExited(MouseEvent me)
   {
        
   }
   
   
   /*==================================================================================
   *
   *  BUTTON PRESS CODE - 
   *  0 = Play online..., 
   *  1 = Play on Bluetooth..., 
   *  2 = Play vs. Computer..., 
   * 3 = Read Help..., 
   * 4 = Sound on/off button, 
   * 5 = Input style button, 
   * 6 = Game back button (opens statistics), 
   * 7 = Play Button, 
   * 8 = Statistics back button (returns to menu), 
   * 9 = Game center..., 
   * 10 = Online tab, 
   * 11 = Bluetooth tab, 
   * 12 = Practice tab
   * 
   ===================================================================================*/


   public void SButtonPressed(int tag) //called by SButton
   {
      // Tags 0, 1 and 9 have no case, so those buttons only play the click.
      switch(tag)
      {
         case 2:           
            prepareGame();
            break;
            
         case 3:
            try
            {
              // Asks the browser page to run its showHelp function through a javascript: URL; a
              // MalformedURLException is ignored and only the click plays.
              getAppletContext().showDocument(new URL("javascript:showHelp();"));
            } catch (MalformedURLException e) 
            {
            }
            break;
            
         case 4:
            // Sound is on while the toggle shows picture 0, soundOn; the click below plays only
            // when the new setting is on.
            soundActivated = (((SToggleButton)buttons[4]).getPicNum() == 0);
            break;
            
         case 5:
            // Picture index 0 to 3 maps straight to the narrow, wide, bar and pointing keypads.
            keypadNum = ((SToggleButton)buttons[5]).getPicNum(); 
            break;
               
         case 6:
            prepareStats();
            break;
            
         case 7:
            flipInfoOut();
            break;
            
         case 8:
            prepareMenu();
            break;
           
         case 10:
         case 11:
         case 12:
            // Tags 10 to 12 become tab numbers 0 to 2.
            int s = tag - 10;
            // Switching tab redraws both the static layer and the screen; pressing the tab already
            // selected does nothing beyond the click.
            if (s != tabNum)
            {
               tabNum = s;
               drawStatsBackground();
               refreshStats();
            }
            break;
            
         default: break;
      }
      
      playSoundEffect(SOUND_CLICK);  //click sound for every button
   }
   
   
   // METHOD: create Clip Objects that need to be sound effects
   public void loadSoundEffects()
   {
      try
      {
         URL url;
     
         // Clips load in SOUND_NAMES order, so index i matches the SOUND_ constants; any exception
         // ends the loop and leaves later clips null, and playSoundEffect's catch then absorbs the
         // failed calls.
         for(int i = 0; i < SOUND_NAMES.length; i++)
         {

            url = getClass().getResource(SOUND_NAMES[i]); //take the resource named in SOUND_NAMES
            AudioInputStream audioIn = AudioSystem.getAudioInputStream(url);//Prendo lo stream audio
            soundEffects[i] = AudioSystem.getClip(); //inizializzo l'audio
            // Opening the clip reads the audio into it, so the stream can be closed straight
            // afterwards.
            soundEffects[i].open(audioIn); 
            audioIn.close();
         }
      }catch(Exception e){}
   }
   
   
   // METHOD: play sound effects from a list
   public void playSoundEffect(int effect)
   {
      if(soundActivated)
      {
         try
         {
            // Stopping and rewinding first makes a repeated effect restart from its first frame.
            if (soundEffects[effect].isRunning()) soundEffects[effect].stop();
            soundEffects[effect].setFramePosition(0);
            soundEffects[effect].start();
         }catch(Exception e){}
      }
   }
   
   
   // METHOD: get string from resource that is passed (res)
   public String getStringFromResource(String res)
   {
       Writer writer = new StringWriter();

      try
      {
         // Reads the whole resource as UTF-8 in 1024-character chunks; any exception, including
         // one for a missing resource, is swallowed and whatever was read so far is returned.
         InputStream stream = this.getClass().getResourceAsStream(res);
         if(stream != null)
         {
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int n;
            
            while ((n = reader.read(buffer)) != -1)
               writer.write(buffer, 0, n);
         }
         stream.close();
      }catch(Exception  e){}

      return writer.toString();
   }
   
   
   // METHOD: setup indices
   public void setUpIndices()
   {
      //Indices  for columns:
      for (int i = 0; i < 9; i++) //for 9x9 matrix
         for (int j = 0; j < 9; j++) colIndices[j][i] = j + 9*i;
      // for  rows:
      for (int i = 0; i < 9; i++) //for 9x9 matrix
         for (int j = 0; j < 9; j++) rowIndices[i][j] = j + 9*i;
      // for  boxes:
      for (int i = 0; i < 9; i++)
         for (int j = 0; j < 9; j++)
            boxIndices[i][j] = 3*(i%3) + 27*(i/3) + (j%3) + 9*(j/3);

      // for all  columns, rows, boxes:
      for (int i = 0; i < 9; i++)
         for (int j = 0; j < 9; j++)
         {
            // At this point colIndices[c] lists column c from top to bottom, rowIndices[r] lists
            // row r from left to right, and boxIndices[b][j] is the j-th cell of box b in reading
            // order: box 4, j = 8 gives 3 + 27 + 2 + 18 = 50, which is row 5, column 5.
            baseIx[i][j] = colIndices[i][j];
            baseIx[9 + i][j] = rowIndices[i][j];
            baseIx[18 + i][j] = boxIndices[i][j];
         }

      /* Create  indices for each cell scanning entire  grid */
      int p = 0;

      // p runs from 0 to 80 in step with i * 9 + j, so scanIx[p] belongs to cell p.
      for (int i = 0; i < 9; i++)
         for (int j = 0; j < 9; j++)
         {
            // k and l are the top row and left column of the cell's box; cell 0 gets 1, 2, 9, 10,
            // 11, 18, 19, 20 from its box, 27 through 72 down its column, and 3 through 8 along
            // its row.
            int k = 3 * (i / 3);
            int l = 3 * (j / 3);
            int o = 0;

            for (int m = k; m < k + 3; m++)
               for (int n = l; n < l + 3; n++)
                  if (!(m == i && n == j)) scanIx[p][o++] = m * 9 + n;
            // Only rows outside the box are added here and only columns outside it below, so no
            // peer is listed twice and o ends at 20.
            for (int m = 0; m < 9; m++)
               if (m < k || m >= k + 3) scanIx[p][o++] = m * 9 + j;
            for (int n = 0; n < 9; n++)
               if (n < l || n >= l + 3) scanIx[p][o++] = i * 9 + n;
            p++;
         }
   }
   
   // IMPLEMENTS
   @Override
   public void keyTyped(KeyEvent ke) {
      
   }

   @Override
   public synchronized void keyPressed(KeyEvent ke) {
      if (state == STATE_GAME_RUNNING)
      {
         if (keypadVisible)
         {
            // Only the top-row digit keys map to 1 to 9, since VK_1 to VK_9 follow VK_0; the
            // keypad must already be open on a selected cell.
            int k = ke.getKeyCode() - KeyEvent.VK_0;
            if (k >= 1 && k <= 9)
            {
               // Same outcome as a keypad press: a right digit fills the cell, a wrong one flashes
               // red and costs points, and the keypad closes either way.
               if (k == solution[selections[0]])
               {
                  correctNumber(selections[0], 0);
               }
               else 
               {
                  incorrectNumber(k, selections[0], 0);
                  selections[0] = - 1;
               }
               keypadVisible = false;
            }
         }
      }
   }
   
   // IMPLEMENTS
   @Override
   public void keyReleased(KeyEvent ke) {
      
   }
}
