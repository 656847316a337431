/*
 * Runs one joke-point quiz. The constructor draws eight question numbers and loads the questions
 * from the joke_point_test.xml asset. Callers then call next() once per question, add each
 * answer's points with addScore, and after the eighth question ask getJokePointClass for the
 * letter A to D. Cursor, score and drawn numbers are per-instance and never reset, so each new
 * quiz needs a new manager.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;
import android.util.Log;

import com.RalveRix.ZLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/*
 * 每次测试随机抽取8道题;
 * 程序根据当前的选择来累加分数，最后，根据选择的总分数来展示笑点类别
 * 笑点结果展示类别有四种，A,B,C,D
 */


public class JokePointTestManager {
	public static final String TAG = "JokePointTestManager";
	/* 题目游标的最大值 */
	public static final int MAX_NUMBER = 7;
	
	public static final String A_CLASS = "A";
	public static final String B_CLASS = "B";
	public static final String C_CLASS = "C";
	public static final String D_CLASS = "D";
	
	private Map<String, JokeTestEntity> jokes;
	
	private Context context;
	
	private int score; // 得分
	/**
	 * Keys of the eight questions in order: indexes 0-4 hold distinct numbers from 1 to 35, and
	 * indexes 5-7 hold distinct numbers from 36 to 50.
	 */
	private int[] randomNum = new int[8];// 0-7数组
	/**
	 * Starts at -1 so the first next() lands on index 0.
	 */
	private int cursor;
	private String jokePointClass;
		
	public JokePointTestManager(Context context){
		this.context = context;
		generateRandomNumber();
		cursor = -1;
		score = 0;
		jokes = generateJokes();
	}

	/**
	 * 获取下一道题，题目取完后返回null
	 * @return
	 */
	public JokeTestEntity next(){
		// Pre-increment: calls 1 to 8 return the questions for indexes 0 to 7, and the ninth call
		// leaves cursor at 8 and returns null. Map keys are the numbers as strings, so 17 looks up
		// "17".
		if(++cursor <= MAX_NUMBER){
			return jokes.get(randomNum[cursor]+"");
		}else{
			return null;
		}
	}
	
	/**
	 * 随机生成数组中每个数字
	 */
	private void generateRandomNumber(){
		//前5个数字取1-35，互不重复
		int index = 0;
		while(index < 5){
		
			// Math.random() lies in [0,1), so times 35 and cast gives 0 to 34, and +1 gives 1 to
			// 35. A repeat of an earlier pick is discarded and drawn again.
			int tempRandomNum = (int)(Math.random()*35) + 1;
			boolean success = true;
			
			for (int i = 0; i < index; i++) {
				if(tempRandomNum == randomNum[i]){
					success = false;
					break;
				}
			}
			if(success){
				randomNum[index] = tempRandomNum;
				index ++;
			}
			
		}
		//后三个数字取36-50，互不重复
		while(index < 8 && index >= 5){
			// Same scheme over 15 values: 0 to 14 plus 36 gives 36 to 50. Only indexes from 5 on
			// are checked, since this range cannot meet the first one.
			int tempRandomNum = (int)(Math.random()*15) + 36;
			boolean success = true;
			for (int i = 5; i < index; i++) {
				if(tempRandomNum == randomNum[i]){
					success = false;
					break;
				}
			}
			if(success){
				randomNum[index] = tempRandomNum ;
				index ++;
			}
		}
		
	}

	/**
	 * 增加得分
	 */
	public void addScore(int scoreAdd){
		score += scoreAdd;
	}
	
	/**
	 * 测试完成后获得笑点类别
	 * @return
	 */
	public String getJokePointClass(){
		
		// True once cursor is 7, that is, after the eighth next() call; before that the result is
		// null.
		if(cursor > MAX_NUMBER - 1){
			Log.d(TAG, "SCORE IS" + score);
			calculateClass();
			Log.d(TAG, "MAX_NUMBER");
			return jokePointClass;
		}else{
			Log.d(TAG, "getScore()#未完成测试，暂不能得到分数!");
			return null;
		}
	}
	
	
	/**
	 * 得到题目
	 * @return Map集合，key = 编号， value = JokeTestEntity
	 */
	private Map<String, JokeTestEntity> generateJokes(){
		// Returns null when the asset cannot be opened or read.
		Map<String, JokeTestEntity> map = null;
		InputStream is;
		try {
			is = context.getAssets().open("joke_point_test.xml");
			PULLJokeParser parser = new PULLJokeParser();
			map = parser.parse(is);
			is.close();
		} catch (IOException e) {
			ZLog.d(TAG, "generateJokes()#error");
			map = null;
		}
		return map;
	}
	
	public int getCursor(){
		return cursor;
	}
	
	/**
	 * 根据当前的分数，计算分析笑点类别
	 */
	private void calculateClass(){
		// Score bands are 0-2 A, 3-4 B, 5-6 C and 7-8 D, so a total of 5 gives C. A score outside
		// 0-8 only logs an error and leaves the previous letter in place, which is null on the
		// first call.
		if(score >= 0 && score <= 2 ){
			jokePointClass = A_CLASS;
		}else if(score >= 3 && score <= 4){
			jokePointClass = B_CLASS;
		}else if(score >= 5 && score <= 6){
			jokePointClass = C_CLASS;
		}else if(score >= 7 && score <= 8){
			jokePointClass = D_CLASS;
		}else{
			Log.d(TAG, "calculateClass#Error");
		}
	}
}
