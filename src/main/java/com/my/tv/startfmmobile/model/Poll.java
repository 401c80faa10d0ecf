/*
 * Poll, PollQuestion and PollOption form a tree: a poll holds questions, and each question holds
 * options. All three implement Parcelable in the same way. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. Each nested list is
 * written with writeTypedList and rebuilt by createTypedArrayList through the child type's
 * CREATOR, so parcelling a Poll carries its whole tree. The lists are stored and returned by
 * reference, so final fields do not stop a caller from changing a list's contents.
 */
package com.my.tv.startfmmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A poll with its questions and their options. Passed between screens as the "parcebleModel"
 * extra.
 */
public class Poll implements Parcelable {

    private final String id;
    private final String name;
    /**
     * The reference is final, but the list passed to the constructor is kept and returned as is,
     * so anyone holding it can still add or remove questions.
     */
    private final List<PollQuestion> questions;

    public Poll(String id, String name, List<PollQuestion> questions) {
        this.id = id;
        this.name = name;
        this.questions = questions;
    }

    /**
     * Reads in the same order writeToParcel writes: id, name, then questions. Changing one order
     * without the other would put values into the wrong fields or fail while reading the list.
     */
    protected Poll(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Uses PollQuestion.CREATOR for each element, and that in turn rebuilds each question's
        // options, so this one call restores the whole tree. A list written as null by
        // writeTypedList comes back as null.
        questions = in.createTypedArrayList(PollQuestion.CREATOR);
    }

    /**
     * Parcelable requires this public static field. Android looks it up to rebuild a Poll from a
     * Parcel, for example when the extra is read back from an Intent.
     */
    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PollQuestion> getQuestions() {
        return questions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(questions);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static class PollQuestion implements Parcelable {

        private final String id;
        private final String title;
        private final List<PollOption> options;

        public PollQuestion(String id, String title, List<PollOption> options) {
            this.id = id;
            this.title = title;
            this.options = options;
        }

        /**
         * Uses the same field order as PollQuestion.writeToParcel: id, title, then options rebuilt
         * through PollOption.CREATOR.
         */
        protected PollQuestion(Parcel in) {
            id = in.readString();
            title = in.readString();
            options = in.createTypedArrayList(PollOption.CREATOR);
        }

        public static final Creator<PollQuestion> CREATOR = new Creator<PollQuestion>() {
            @Override
            public PollQuestion createFromParcel(Parcel in) {
                return new PollQuestion(in);
            }

            @Override
            public PollQuestion[] newArray(int size) {
                return new PollQuestion[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<PollOption> getOptions() {
            return options;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeTypedList(options);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class PollOption implements Parcelable {

        private final String id;
        /**
         * Each option also carries its question's id, but nothing here checks that it matches the
         * PollQuestion that holds the option.
         */
        private final String questionId;
        private final String title;

        public PollOption(String id, String questionId, String title) {
            this.id = id;
            this.questionId = questionId;
            this.title = title;
        }

        /**
         * Three strings are read back in write order: id, questionId, title.
         */
        protected PollOption(Parcel in) {
            id = in.readString();
            questionId = in.readString();
            title = in.readString();
        }

        public static final Creator<PollOption> CREATOR = new Creator<PollOption>() {
            @Override
            public PollOption createFromParcel(Parcel in) {
                return new PollOption(in);
            }

            @Override
            public PollOption[] newArray(int size) {
                return new PollOption[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getQuestionId() {
            return questionId;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(questionId);
            dest.writeString(title);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
