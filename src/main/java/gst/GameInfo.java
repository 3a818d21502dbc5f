package gst;

/**
 * @brief
 *   遊戲資訊。
 */
public class GameInfo {
  /**
   * @brief
   *   取得遊戲名稱。
   * @return
   *   String，回傳遊戲名稱。
   */
	public static String getGameName() {
	  // Constant text; no state is read.
	  return "Geister";
  }
  
  /**
   * @brief
   *   取得遊戲版本號。
   * @return
   *   String，回傳遊戲版本號。
   */
	public static String getGameVersion() {
	  return "1.0.1";
  }
}
