package btc.askthepresident.MyQuestions;

/**
 * Element type of MyQuestionsActivity's myQuestionList; the list is made but never filled.
 */
public class MyQuestion {
}
