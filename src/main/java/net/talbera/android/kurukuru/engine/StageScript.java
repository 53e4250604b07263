package net.talbera.android.kurukuru.engine;

import net.talbera.android.game.SoundPlayer;
import net.talbera.android.game.BgmPlayer;

public class StageScript
{
   public static int scriptIndex;
   public static int stepIndex;
   public static int nextTrigger;
   public static boolean scriptFinished;
   public static BgmPlayer musicPlayer;
   public static SoundPlayer soundPlayer;
   public static int frameTime;

   // Each step: { trigger time, op, kind, id, params... }
   public static final int stageScripts[][][] = {
         {
// Stage 1
            {     0,    0,    0,    0,  105000,  170000,      0,    200 },
            {     0,    0,    1,    0,  135000,  170000,      0,    200 },
            {     0,   51,    1,    0,       1 },
            {     0,    0,    2,    0,  -30000,  170000,      0,      0 },
            {   100,    0,    2,    1,  -54000,  170000,      0,      0 },
            {   200,    0,    2,    2,  -78000,  170000,      0,      0 },
            {  1000,    2,    2,    0,    3600,  288000, 170000 },
            {  1000,    2,    2,    1,    3600,  264000, 170000 },
            {  1000,    2,    2,    2,    3600,  240000, 170000 },
            {  1500,    3,    2,    0,    1000 },
            {  1600,    4,    0,    0,     100,     200 },
            {  1800,    3,    2,    1,    1000 },
            {  2000,    3,    0,    0,     300 },
            {  2100,    3,    2,    2,    1000 },
            {  2500,   50,    6 },
            {  2500,    5,    0,    0,     800,   70000, 170000 },
            {  2500,    4,    0,    0,     900,    1400 },
            {  2600,    4,    1,    0,     200,     200 },
            {  2700,   10,    2,    0,       1 },
            {  3000,   10,    2,    1,       1 },
            {  3150,    3,    1,    0,    1000 },
            {  3150,    5,    1,    0,    1150,  240000, 170000 },
            {  3150,    8,    1,    0,  140000,  170000,  18000,      0,   0 },
            {  3150,    9,    1,    0,       0,       0,      0,    400,   0 },
            {  3300,   10,    0,    0,       3 },
            {  3300,   10,    2,    2,       1 },
            {  3600,    2,    0,    0,    1500,  240000, 170000 },
            {  6000, 9999 },
         },

         {
// Stage 2
            {     0,   51,    8,    0,       1 },
            {     0,    0,    0,    0, -250000,  170000,      0,    200 },
            {     0,   12,    0,    0,       8 },
            {     0,    0,    3,    0,  240000,  -30000,      0,      0 },
            {     0,    0,    1,    0,  -54000,  170000,      0,    200 },
            {     0,    8,    1,    0,  -50000,  170000,  18000,    200,   0 },
            {     0,    0,    2,    0,  -30000,  170000,      0,      0 },
            {   100,    0,    2,    1,  -54000,  170000,      0,      0 },
            {   200,    0,    2,    2,  -78000,  170000,      0,      0 },
            {   300,    5,    1,    0,    9000,  264000, 170000 },
            {   300,    2,    2,    0,    9000,  288000, 170000 },
            {   300,    2,    2,    1,    9000,  264000, 170000 },
            {   300,    2,    2,    2,    9000,  240000, 170000 },
            {  1500,    2,    0,    0,    6000,  240000, 170000 },
            {  4500,    4,    1,    0,     200,     200 },
            {  6000,    2,    2,    2,    1000,  -30000, 100000 },
            {  6000,    4,    2,    2,    1000,    2000 },
            {  6000,   50,    5 },
            {  6600,    2,    2,    1,    1000,  -30000, 100000 },
            {  6600,    4,    2,    1,    1000,    2000 },
            {  6600,   50,    5 },
            {  6600,    1,    1,    0 },
            {  6600,    3,    1,    0,    1000 },
            {  6600,   10,    1,    0,       3 },
            {  6800,    4,    1,    0,     300,    -400 },
            {  7100,    2,    2,    0,    1000,  -30000, 100000 },
            {  7100,    4,    2,    0,    1000,    2000 },
            {  7100,   50,    5 },
            {  7400,    5,    0,    0,     800,  240000, 170000 },
            {  7400,    4,    0,    0,     300,     400 },
            {  7400,   12,    0,    0,       0 },
            {  7400,    2,    3,    0,    2000,  175000, 170000 },
            {  7800,    3,    1,    0,     300 },
            {  8100,    2,    0,    0,    3000,  120000, 170000 },
            {  8400,    3,    1,    0,     300 },
            {  9300,   50,    6 },
            {  9300,    5,    0,    0,     800,  220000, 170000 },
            {  9300,    4,    0,    0,    1200,    2200 },
            {  9300,    3,    1,    0,     100 },
            {  9400,    2,    3,    0,    2000,  -40000,      0 },
            {  9400,    5,    1,    0,    2000,  -40000,      0 },
            {  9400,    9,    1,    0,       0,       0,  18000,      0,   0 },
            {  9900,    1,    0,    0 },
            { 12000, 9999 },
         },

         {
// Stage 3
            {     0,    0,    4,    0,  200000,  170000, 180000,    200 },
            {     0,    9,    4,    0,       0,       0,      0,      0,   1 },
            {     0,    0,    4,    1,   40000,  170000, 180000,    200 },
            {     0,    9,    4,    1,       0,       0,      0,      0,   1 },
            {     0,    0,    0,    0, -200000,  170000,      0,    200 },
            {     0,    0,    1,    0,  -30000,  170000,  54000,    400 },
            {     0,    0,    3,    0,  -30000,  170000,  40000,      0 },
            {     0,    2,    0,    0,    9000,  240000, 170000 },
            {     0,    5,    1,    0,    9000,  264000, 170000 },
            {     0,   10,    1,    0,       3 },
            {     0,    2,    3,    0,    9000,  264000, 170000 },
            {     0,   51,    8,    0,       1 },
            {  5000,    3,    0,    0,     800 },
            {  6000,   10,    0,    0,       1 },
            {  6500,    3,    0,    0,     800 },
            {  6500,    9,    4,    0,       0,       0,      0,      0,   0 },
            {  7500,   10,    0,    0,       1 },
            {  7500,    9,    4,    1,       0,       0,      0,      0,   0 },
            {  8000,   50,    6 },
            {  8000,    5,    0,    0,    1000,   70000, 170000 },
            {  8000,    4,    0,    0,    1000,    3000 },
            {  9200,   50,    6 },
            {  9200,    5,    0,    0,    1000,  120000, 170000 },
            {  9200,    4,    0,    0,    2000,   -2600 },
            { 10200,    1,    0,    0 },
            { 12000, 9999 },
         },

         {
// Stage 4
            {     0,    0,    0,    0,  -30000,  170000,      0,    200 },
            {     0,    0,    5,    0, -100000,  170000,  50000,    200 },
            {     0,    9,    5,    0,       0,       0,      0,      0,   0 },
            {     0,    2,    0,    0,    4000,  240000, 170000 },
            {     0,    2,    5,    0,    5000,  240000, 170000 },
            {     0,   51,    8,    0,       1 },
            {  5600,    8,    5,    0,  280000,  170000,  50000,    400,   0 },
            {  5600,    2,    5,    0,    5000,  -30000, 170000 },
            {  7000,    8,    0,    0,  350000,  170000,      0,    400,   1 },
            {  7000,    2,    0,    0,    4000,  -30000, 170000 },
            {  7000,   12,    0,    0,       8 },
            { 12000,    8,    0,    0,  -30000,  170000,      0,      0,   1 },
            { 12000,    2,    0,    0,    4000,  240000, 170000 },
            { 12000,   51,    8,    0,       1 },
            { 13000,    8,    5,    0, -200000,  170000,  50000,    400,   0 },
            { 13000,   30,    5,    0,    5000 },
            { 13000,    2,    5,    0,    4000,  240000, 170000 },
            { 18000, 9999 },
         },

         {
// Stage 5
            {     0,    0,    0,    0,  120000,  170000,      0,    200 },
            {     0,    1,    0,    0 },
            {     0,    0,    6,    0,   60000,  170000, 200000,    200 },
            {     0,    0,    6,    1,  180000,  170000, 200000,    200 },
            {     0,   51,    8,    0,       1 },
            {  1000,    9,    6,    0,       0,       0,      0,      0,   0 },
            {  2000,    4,    0,    0,     200,     200 },
            {  3000,    9,    6,    1,       0,       0,      0,      0,   0 },
            {  4000,    4,    0,    0,     200,    -400 },
            {  5000,    4,    0,    0,     200,     200 },
            {  7000,    4,    0,    0,     200,     200 },
            {  7500,    4,    0,    0,     200,    -400 },
            {  8000,    4,    0,    0,     100,     200 },
            {  8000,   13,    6,    0 },
            {  8000,   13,    6,    1 },
            {  8800,    0,   10,    0,   60000,  170000,   5000,    200 },
            {  8800,    2,   10,    0,    2000,  240000, 170000 },
            {  8800,    0,   10,    1,  180000,  170000,   5000,    200 },
            {  8800,    2,   10,    1,    2000,       0, 170000 },
            {  9000,    3,    0,    0,     700 },
            {  9200,    4,    0,    0,     200,     800 },
            { 10000,  100,   10,    0 },
            { 10000,  100,   10,    1 },
            { 10000,   50,    5 },
            { 10000,    0,   11,    0,   60000,  170000,      0,    200 },
            { 10000,    0,   11,    1,  180000,  170000,      0,    200 },
            { 10000,   11,    6,    0,       5 },
            { 10000,   11,    6,    1,       5 },
            { 12000, 9999 },
         },

         {
// Stage 6
            {     0,    0,    0,    0,  -30000,  170000,      0,    200 },
            {     0,    0,   12,    5,  -30000,  170000,  50000,      5 },
            {     0,    0,   12,    4,  -30000,  170000,  50000,      4 },
            {     0,    0,   12,    3,  -30000,  170000,  50000,      3 },
            {     0,    0,   12,    2,  -30000,  170000,  50000,      2 },
            {     0,    0,   12,    1,  -30000,  170000,  50000,      1 },
            {     0,    0,   12,    0,  -30000,  170000,  50000,      0 },
            {     0,    2,   12,    0,    4000,  240000, 170000 },
            {     0,    9,   12,    0,       0,       0,      0,      0,   0 },
            {     0,   51,    8,    0,       1 },
            {   200,    2,   12,    1,    4000,  240000, 170000 },
            {   200,    9,   12,    1,       0,       0,      0,      0,   0 },
            {   400,    2,   12,    2,    4000,  240000, 170000 },
            {   400,    9,   12,    2,       0,       0,      0,      0,   0 },
            {   600,    2,   12,    3,    4000,  240000, 170000 },
            {   600,    9,   12,    3,       0,       0,      0,      0,   0 },
            {   800,    2,   12,    4,    4000,  240000, 170000 },
            {   800,    9,   12,    4,       0,       0,      0,      0,   0 },
            {  1000,    2,   12,    5,    4000,  240000, 170000 },
            {  1000,    9,   12,    5,       0,       0,      0,      0,   0 },
            {  2000,    2,    0,    0,    3500,  240000, 170000 },
            {  6000,    2,    0,    0,    4000,  -30000, 170000 },
            {  6000,  100,   12,    0 },
            {  6000,  100,   12,    1 },
            {  6000,  100,   12,    2 },
            {  6000,  100,   12,    3 },
            {  6000,  100,   12,    4 },
            {  6000,  100,   12,    5 },
            {  7000,    0,   13,    5,  280000,  170000,  50000,      0 },
            {  7000,    0,   13,    4,  280000,  170000,  50000,      0 },
            {  7000,    0,   13,    3,  280000,  170000,  50000,      0 },
            {  7000,    0,   13,    2,  280000,  170000,  50000,      0 },
            {  7000,    0,   13,    1,  280000,  170000,  50000,      0 },
            {  7000,    0,   13,    0,  280000,  170000,  50000,      0 },
            {  7000,    2,   13,    0,    3500,  -30000, 170000 },
            {  7000,    9,   13,    0,       0,       0,      0,      0,   0 },
            {  7200,    2,   13,    1,    3500,  -30000, 170000 },
            {  7200,    9,   13,    1,       0,       0,      0,      0,   0 },
            {  7400,    2,   13,    2,    3500,  -30000, 170000 },
            {  7400,    9,   13,    2,       0,       0,      0,      0,   0 },
            {  7600,    2,   13,    3,    3500,  -30000, 170000 },
            {  7600,    9,   13,    3,       0,       0,      0,      0,   0 },
            {  7800,    2,   13,    4,    3500,  -30000, 170000 },
            {  7800,    9,   13,    4,       0,       0,      0,      0,   0 },
            {  8000,    2,   13,    5,    3500,  -30000, 170000 },
            {  8000,    9,   13,    5,       0,       0,      0,      0,   0 },
            { 12000, 9999 },
         },

         {
// Stage 7
            {     0,    0,    3,    0,  120000, (GameScene.gameScreen.mCanvasH+40)*1000,      0,      0 },
            {     0,    0,    0,    0,   60000, (GameScene.gameScreen.mCanvasH+40)*1000,      0,    200 },
            {     0,    0,    1,    0,  120000, (GameScene.gameScreen.mCanvasH+40)*1000,      0,    200 },
            {     0,    0,    2,    0,   30000, (GameScene.gameScreen.mCanvasH+40)*1000,      0,    200 },
            {     0,    0,    6,    0,  180000, (GameScene.gameScreen.mCanvasH+40)*1000,      0,    200 },
            {     0,   12,    0,    0,       1 },
            {     0,   12,    1,    0,       1 },
            {     0,   12,    2,    0,       1 },
            {     0,   12,    6,    0,       1 },
            {     0,    2,    3,    0,   24000,  120000, -30000 },
            {     0,   51,    9,    0,       1 },
            {  2000,   14,    1,    0,   14000 },
            {  2000,    4,    1,    0,   22000,   16000 },
            {  4000,   14,    2,    0,   14000 },
            {  4000,    4,    2,    0,   22000,  -24000 },
            {  6000,   14,    6,    0,   14000 },
            {  8000,   14,    0,    0,   14000 },
            {  8000,    4,    0,    0,   22000,   16000 },
            { 12000,   13,    6,    0 },
            { 18000,   13,    6,    0 },
            { 24000,   13,    6,    0 },
            { 32000, 9999 },
         },

         {
// Stage 8
            {     0,    0,    0,    0,  120000,  260000, 260000,    200 },
            {     0,    0,    1,    0,  -30000,  170000,      0,    200 },
            {     0,    2,    1,    0,    3500,  240000, 170000 },
            {     0,   51,    8,    0,       1 },
            {   100,    0,    2,    0,  -30000,  170000,      0,    200 },
            {   200,    0,    2,    1,  -30000,  170000,      0,    200 },
            {   300,    0,    2,    2,  -30000,  170000,      0,    200 },
            {  1000,    2,    2,    0,    3500,  240000, 170000 },
            {  1300,    2,    2,    1,    3500,  240000, 170000 },
            {  1600,    2,    2,    2,    3500,  240000, 170000 },
            {  6000,    1,    2,    0 },
            {  6000,    1,    2,    1 },
            {  6000,    1,    2,    2 },
            {  6000,    8,    1,    0,  280000,  170000,      0,    400,   1 },
            {  6000,    2,    1,    0,    3500,       0, 170000 },
            {  6000,    0,    3,    0,  280000,  170000,  30000,      0 },
            {  6100,    0,    3,    1,  280000,  170000,  10000,      0 },
            {  6200,    0,    3,    2,  280000,  170000,  20000,      0 },
            {  7000,    2,    3,    0,    3500,       0, 170000 },
            {  7300,    2,    3,    1,    3500,       0, 170000 },
            {  7600,    2,    3,    2,    3500,       0, 170000 },
            { 12000,    1,    1,    0 },
            { 12000,    8,    2,    0,  280000,  170000,      0,    400,   1 },
            { 12000,    2,    2,    0,    3500,  120000, 170000 },
            { 12000,    8,    3,    0,  -30000,  170000,  30000,      0,   1 },
            { 12000,    2,    3,    0,    3500,  120000, 170000 },
            { 12000,   51,    8,    0,       1 },
            { 12500,    8,    2,    1,  280000,  170000,      0,    400,   1 },
            { 12500,    2,    2,    1,    3500,  120000, 170000 },
            { 12500,    8,    3,    1,  -30000,  170000,  10000,      0,   1 },
            { 12500,    2,    3,    1,    3500,  120000, 170000 },
            { 13000,    8,    2,    2,  280000,  170000,      0,    400,   1 },
            { 13000,    2,    2,    2,    3500,  120000, 170000 },
            { 13000,    8,    3,    2,  -30000,  170000,  20000,      0,   1 },
            { 13000,    2,    3,    2,    3500,  120000, 170000 },
            { 15000,    1,    3,    0 },
            { 15000,    1,    3,    1 },
            { 15000,    1,    3,    2 },
            { 15000,    1,    2,    0 },
            { 15000,    1,    2,    1 },
            { 15000,    1,    2,    2 },
            { 15000,    4,    2,    0,     300,    -200 },
            { 15000,    4,    2,    1,     400,    -400 },
            { 15200,    4,    2,    2,     200,    -200 },
            { 15500,    4,    2,    1,     200,     400 },
            { 15800,    4,    2,    1,     200,    -200 },
            { 16000,    9,    0,    0,       0,       0,      0,    200,   0 },
            { 16000,   30,    0,    0,   10000 },
            { 16000,   10,    0,    0,       3 },
            { 16000,   52 },
            { 16800,    2,    2,    0,    1000,  -30000, 100000 },
            { 16800,    4,    2,    0,    1000,    2000 },
            { 16800,    2,    3,    0,    1000,  280000, 100000 },
            { 16800,    4,    3,    0,    1000,    2000 },
            { 16800,   50,    5 },
            { 17000,    2,    2,    1,    1000,  280000, 200000 },
            { 17000,    4,    2,    1,    1000,    2000 },
            { 17000,    2,    3,    1,    1000,  -30000, 180000 },
            { 17000,    4,    3,    1,    1000,    2000 },
            { 17000,   50,    5 },
            { 17200,    2,    2,    2,    1000,  -30000,  80000 },
            { 17200,    4,    2,    2,    1000,    2000 },
            { 17200,    2,    3,    2,    1000,  280000,      0 },
            { 17200,    4,    3,    2,    1000,    2000 },
            { 17200,   50,    5 },
            { 20000, 9999 },
         },

         {
// Stage 9
            {     0,    0,    0,    0,   60000,  360000, 360000,    200 },
            {     0,    0,    1,    0,  120000,  360000, 360000,    200 },
            {     0,   12,    0,    0,       1 },
            {     0,   12,    1,    0,       1 },
            {     0,   51,   12,    1,       1 },
            {  2000,   14,    1,    0,  -10000 },
            {  2000,    4,    1,    0,   42000,   30000 },
            {  4000,   14,    0,    0,  -10000 },
            {  4000,    4,    0,    0,   42000,  -36000 },
            { 42000,  100,    1,    0 },
            { 42000,  100,    0,    0 },
            { 42000,    0,    0,    0,  -30000,  170000,      0,    200 },
            { 42000,    0,    1,    0,  -60000,  170000,      0,    200 },
            { 42000,    0,    9,    0,  -90000,  170000,  50000,    200 },
            { 42000,    0,   12,    0,  -30000,  170000,  20000,      1 },
            { 42000,    0,   12,    1,  -60000,  170000,  20000,      3 },
            { 42000,    2,    0,    0,   10000,  270000, 170000 },
            { 42000,    2,    1,    0,   10000,  240000, 170000 },
            { 42000,    2,    9,    0,   10000,  210000, 170000 },
            { 42000,    2,   12,    0,   10000,  270000, 170000 },
            { 42000,    2,   12,    1,   10000,  240000, 170000 },
            { 45000,    0,    2,    0,  -30000,  170000,      0,    200 },
            { 45000,    2,    2,    0,   10000,  270000, 170000 },
            { 48000,    0,    3,    0,  -30000,  170000,   5000,    200 },
            { 48000,    2,    3,    0,   10000,  270000, 170000 },
            { 50000,    0,    4,    0,  -30000,  170000,      0,    200 },
            { 50000,    2,    4,    0,   10000,  270000, 170000 },
            { 50000,    4,    4,    0,     100,       1 },
            { 51000,    4,    2,    0,     500,     800 },
            { 52000,    0,    5,    0,  -30000,  170000,  50000,    200 },
            { 52000,    9,    5,    0,       0,       0,      0,      0,   0 },
            { 52000,    2,    5,    0,   10000,  270000, 170000 },
            { 54000,    0,    6,    0,  -30000,  170000,      0,    200 },
            { 54000,    2,    6,    0,   10000,  270000, 170000 },
            { 56000,    0,    7,    0,  -30000,  170000,  10000,    200 },
            { 56000,    2,    7,    0,   10000,  270000, 170000 },
            { 70000,  100,    2,    0 },
            { 70000,  100,    3,    0 },
            { 70000,  100,    4,    0 },
            { 70000,  100,    5,    0 },
            { 70000,  100,    6,    0 },
            { 70000,  100,    7,    0 },
            { 70000,  100,   12,    0 },
            { 70000,  100,   12,    1 },
            { 70000,  100,    0,    0 },
            { 70000,  100,    1,    0 },
            { 70000,  100,    9,    0 },
            { 73000,    0,    0,    0,  105000,  200000, 200000,    200 },
            { 73000,    0,    1,    0,  135000,  200000, 200000,    200 },
            { 73000,    9,    0,    0,       0,       0,      0,    200,   0 },
            { 73000,    9,    1,    0,       0,       0,      0,    200,   0 },
            { 73000,   10,    0,    0,       3 },
            { 73000,   10,    1,    0,       3 },
            { 74000,    4,    0,    0,     500,     800 },
            { 74000,    4,    1,    0,     500,    -800 },
            { 94000, 9999 },
         },
   };

   public static int getTrigger()
   {
      return stageScripts[scriptIndex][stepIndex][0];
   }

   public static Actor findSprite(EntityList entities, int kind, int id)
   {
      Actor foundSprite = null;

      for (int i = 0; i < entities.capacity; ++i) {
         Actor currentActor = entities.get(i);

         if (currentActor != null && !currentActor.isActive() &&
               currentActor.kind == kind && currentActor.id == id) {
            foundSprite = currentActor;
            break;
         }
      }

      return foundSprite;
   }

   public static void startScript(int newScriptIndex, BgmPlayer music, SoundPlayer sound, int newFrameTime)
   {
      stepIndex = 0;
      scriptIndex = newScriptIndex;
      scriptFinished = false;
      musicPlayer = music;
      soundPlayer = sound;
      frameTime = newFrameTime;
      nextTrigger = getTrigger();
   }

   public static void runUntil(int timeMilliseconds, EntityList entities)
   {
      while (timeMilliseconds >= nextTrigger && !scriptFinished) {
         runStep(entities);

         if (scriptFinished) break;

         ++stepIndex;
         nextTrigger = getTrigger();
      }

      entities.updateAll();
   }

   public static void runStep(EntityList entities)
   {
      int kind = 0, id = 0;
      int numParams = stageScripts[scriptIndex][stepIndex].length;

      int op = (numParams >= 2) ? stageScripts[scriptIndex][stepIndex][1] : 0;
      if (numParams >= 3) kind = stageScripts[scriptIndex][stepIndex][2];
      if (numParams >= 4) id = stageScripts[scriptIndex][stepIndex][3];

      // parameters are read per op, since steps have different lengths
      switch (op) {
         case 0:
            spawnSprite(entities, kind, id, stageScripts[scriptIndex][stepIndex][4], stageScripts[scriptIndex][stepIndex][5],
                  stageScripts[scriptIndex][stepIndex][6], stageScripts[scriptIndex][stepIndex][7]);
            break;
         case 1:
            resetSprite(findSprite(entities, kind, id), kind);
            break;
         case 2:
            aimSprite(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4],
                  stageScripts[scriptIndex][stepIndex][5], stageScripts[scriptIndex][stepIndex][6]);
            break;
         case 3:
            jumpSprite(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4]);
            break;
         case 4:
            spinSprite(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4],
                  stageScripts[scriptIndex][stepIndex][5]);
            break;
         case 5:
            slideSprite(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4],
                  stageScripts[scriptIndex][stepIndex][5], stageScripts[scriptIndex][stepIndex][6]);
            break;
         case 8:
            placeSprite(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4],
                  stageScripts[scriptIndex][stepIndex][5], stageScripts[scriptIndex][stepIndex][6],
                  stageScripts[scriptIndex][stepIndex][7], (stageScripts[scriptIndex][stepIndex][8] == 1 ? true : false));
            break;
         case 9:
            moveSpriteBy(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4],
                  stageScripts[scriptIndex][stepIndex][5], stageScripts[scriptIndex][stepIndex][6],
                  stageScripts[scriptIndex][stepIndex][7], (stageScripts[scriptIndex][stepIndex][8] == 1 ? true : false));
            break;
         case 10:
            setBallState(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4]);
            break;
         case 11:
            setPulsePhase(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4]);
            break;
         case 12:
            setBallFlags(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4]);
            break;
         case 13:
            stepPulsePhase(findSprite(entities, kind, id), kind);
            break;
         case 14:
            launchSprite(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4]);
            break;
         case 30:
            setSpriteOrder(findSprite(entities, kind, id), kind, stageScripts[scriptIndex][stepIndex][4]);
            break;
         case 50:
            soundPlayer.playSound(kind);
            break;
         case 51:
            musicPlayer.play(kind, (id == 1 ? true : false), (stageScripts[scriptIndex][stepIndex][4] == 1 ? true : false));
            break;
         case 52:
            musicPlayer.stop();
            break;

         case 100:
            stopSprite(findSprite(entities, kind, id), kind);
            break;

         case 9999:
            scriptFinished = true;
            break;
      }
   }

   public static void spawnSprite(EntityList entities, int kind, int id, int p1, int p2, int p3, int p4)
   {
      Actor sprite = null;

      switch (kind) {
         case 0:
            sprite = new Player(GameScene.alternateSkin ? 9 : 8, frameTime);
            ((Player) sprite).placeAt(p1, p2, p3, p4);
            break;
         case 1:
            sprite = new Partner(GameScene.alternateSkin ? 8 : 9, frameTime);
            ((Partner) sprite).reset(p1, p2, p3, p4);
            break;
         case 2:
            sprite = new Hunter(63, frameTime);
            ((Hunter) sprite).trySpawn(p1, p2, p3, p4);
            break;
         case 3:
            sprite = new Chaser(64, frameTime);
            ((Chaser) sprite).tryRespawn(p1, p2, p3, p4);
            break;
         case 4:
            sprite = new Wanderer(65, frameTime);
            ((Wanderer) sprite).trySpawn(p1, p2, p3);
            break;
         case 5:
            sprite = new Hopper(66, frameTime);
            ((Hopper) sprite).tryPlace(p1, p2, p3);
            break;
         case 6:        // pulse
            sprite = new Pulse(67, frameTime);
            ((Pulse) sprite).trySpawn(p1, p2, p3, p4);
            break;
         case 7:
            sprite = new Boss(GameScene.alternateSkin ? 69 : 68, frameTime);
            ((Boss) sprite).trySpawn(p1, p2, p3, p4, GameScene.alternateSkin ? 1 : 0, 0);
            break;
         case 8:
            sprite = new Boss(69, frameTime);
            ((Boss) sprite).trySpawn(p1, p2, p3, p4, 1, 0);
            break;
         case 9:
            sprite = new Thrower(70, frameTime);
            ((Thrower) sprite).trySpawn(p1, p2, p3, p4);
            break;
         case 10:
            sprite = new Bullet(56, frameTime);
            ((Bullet) sprite).launch(0, p1, p2, p3, p4);
            break;
         case 11:
            sprite = new Blast(55, frameTime);
            ((Blast) sprite).respawnAt(p1, p2, p3);
            break;
         case 12:
            sprite = new Balloon(49, frameTime);
            ((Balloon) sprite).spawn(p1, p2, p3, p4);
            break;
         case 13:
            sprite = new Bomb(54, frameTime);
            ((Bomb) sprite).spawn(p1, p2, p3, 0);
            break;
      }

      if (sprite != null) {
         sprite.paused = true;
         sprite.kind = kind;
         sprite.id = id;
         sprite.visible = true;

         entities.add(sprite);
      }
   }

   public static void resetSprite(Actor sprite, int kind)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:        // pulse
               ((Ball) sprite).animTime = 0;
               ((Ball) sprite).state = 0;
               break;
            case 3:
               ((Chaser) sprite).animTime = 0;
               ((Chaser) sprite).state = 0;
               break;
            case 4:
               ((Wanderer) sprite).animTime = 0;
               ((Wanderer) sprite).mode = 0;
               break;
            case 5:
               ((Hopper) sprite).animTime = 0;
               ((Hopper) sprite).mode = 0;
               break;
            case 7:
            case 8:
               ((Boss) sprite).animTime = 0;
               ((Boss) sprite).state = 0;
               break;
            case 9:
               ((Thrower) sprite).animTime = 0;
               ((Thrower) sprite).state = 0;
               break;
            case 10:
               ((Bullet) sprite).animTime = 0;
               break;
            case 12:
            case 13:
               ((PhysicsActor) sprite).animTime = 0;
               break;
         }
      }
   }


   public static void jumpSprite(Actor sprite, int kind, int p1)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:        // pulse
               ((Ball) sprite).jumpWithPower(p1);
               break;
         }
      }
   }

   public static void spinSprite(Actor sprite, int kind, int p1, int p2)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:        // pulse
               ((Ball) sprite).setSpin(p1, p2);
               break;
            case 4:
               ((Wanderer) sprite).setModeAndDelay(p1, p2);
               break;
         }
      }
   }

   public static void aimSprite(Actor sprite, int kind, int p1, int p2, int p3)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:
               ((Ball) sprite).startRoll(p1, p2, p3);
               break;
            case 3:
               ((Chaser) sprite).aimAt(p1, p2, p3);
               break;
            case 4:
               ((Wanderer) sprite).setTarget(p1, p2, p3);
               break;
            case 5:
               ((Hopper) sprite).aimAt(p1, p2, p3);
               break;
            case 7:
            case 8:
               ((Boss) sprite).aimAt(p1, p2, p3);
               break;
            case 9:
               ((Thrower) sprite).aimAt(p1, p2, p3);
               break;
            case 10:
               ((Bullet) sprite).steerTo(p1, p2, p3);
               break;
            case 12:
            case 13:
               ((PhysicsActor) sprite).setTarget(p1, p2, p3);
               break;
         }
      }
   }

   public static void placeSprite(Actor sprite, int kind, int p1, int p2, int p3, int p4,
         boolean startMoving)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:
               ((Ball) sprite).placeAt(p1, p2, p3, p4, startMoving);
               break;
            case 3:
               ((Chaser) sprite).setPosition(p1, p2, p3, p4, startMoving);
               break;
            case 4:
               ((Wanderer) sprite).move(p1, p2, p3, p4, startMoving);
               break;
            case 5:
               ((Hopper) sprite).placeAt(p1, p2, p3);
               break;
            case 7:
            case 8:
               ((Boss) sprite).setPosition(p1, p2, p3, p4, startMoving);
               break;
            case 9:
               ((Thrower) sprite).setPosition(p1, p2, p3, p4, startMoving);
               break;
            case 10:
               ((Bullet) sprite).place(p1, p2, p3, p4, startMoving);
               break;
            case 12:
            case 13:
               ((PhysicsActor) sprite).setPosition(p1, p2, p3, p4, startMoving);
               break;
         }
      }
   }

   public static void moveSpriteBy(Actor sprite, int kind, int p1, int p2, int p3, int p4,
         boolean startMoving)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:
               ((Ball) sprite).nudge(p1, p2, p3, p4, startMoving);
               break;
            case 3:
               ((Chaser) sprite).nudge(p1, p2, p3, p4, startMoving);
               break;
            case 4:
               ((Wanderer) sprite).shift(p1, p2, p3, p4, startMoving);
               break;
            case 7:
            case 8:
               ((Boss) sprite).moveBy(p1, p2, p3, p4, startMoving);
               break;
            case 9:
               ((Thrower) sprite).moveBy(p1, p2, p3, p4, startMoving);
               break;
            case 10:
               ((Bullet) sprite).shift(p1, p2, p3, p4, startMoving);
               break;
            case 12:
            case 13:
               ((PhysicsActor) sprite).move(p1, p2, p3, p4, startMoving);
               break;
         }
      }
   }

   public static boolean isFinished()
   {
      return scriptFinished;
   }

   public static void stepPulsePhase(Actor sprite, int kind)
   {
      if (sprite != null) {
         switch (kind) {
            case 6:
               ((Pulse) sprite).updatePhase();
               break;
         }
      }
   }

   public static void setBallState(Actor sprite, int kind, int p1)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:        // pulse
               ((Ball) sprite).state = p1;
               break;
         }
      }
   }

   public static void slideSprite(Actor sprite, int kind, int p1, int p2, int p3)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:        // pulse
               ((Ball) sprite).startSlide(p1, p2, p3);
               break;
         }
      }
   }

   public static void setPulsePhase(Actor sprite, int kind, int p1)
   {
      if (sprite != null) {
         switch (kind) {
            case 6:        // pulse
               ((Pulse) sprite).phase = p1;
               break;
         }
      }
   }

   public static void setBallFlags(Actor sprite, int kind, int p1)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:        // pulse
               ((Ball) sprite).flags = p1;
               break;
         }
      }
   }

   public static void setSpriteOrder(Actor sprite, int kind, int p1)
   {
      if (sprite != null) {
         sprite.layerOrder = p1;
      }
   }

   public static void launchSprite(Actor sprite, int kind, int p1)
   {
      if (sprite != null) {
         switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:        // pulse
               ((Ball) sprite).launch(p1);
               break;
         }
      }
   }

   public static void stopSprite(Actor sprite, int kind)
   {
      if (sprite != null) {
         sprite.setState(0);
      }
   }
}
