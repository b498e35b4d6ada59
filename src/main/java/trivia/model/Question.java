/*
 * Holds one quiz question as plain fields filled through setters. The question text, right answer
 * and three wrong answers can be read back, while the id and category id can only be set. Nothing
 * is checked or defaulted, so any string left unset reads as null.
 */
package trivia.model;

/**
 * One question of the bank, with its right answer, its three wrong ones and its category.
 */
public class Question {

    private int id;
    private int categoryId;
    private String questionText;
    private String correctAnswer;
    /**
     * The three wrong answers are separate fields, so a caller gathers them one by one, together
     * with the right answer, to get all four choices.
     */
    private String wrongAnswer1;
    private String wrongAnswer2;
    private String wrongAnswer3;

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getWrongAnswer1() {
        return wrongAnswer1;
    }

    public void setWrongAnswer1(String wrongAnswer1) {
        this.wrongAnswer1 = wrongAnswer1;
    }

    public String getWrongAnswer2() {
        return wrongAnswer2;
    }

    public void setWrongAnswer2(String wrongAnswer2) {
        this.wrongAnswer2 = wrongAnswer2;
    }

    public String getWrongAnswer3() {
        return wrongAnswer3;
    }

    public void setWrongAnswer3(String wrongAnswer3) {
        this.wrongAnswer3 = wrongAnswer3;
    }
}
