/*
 * Serializable tree of steps: a StepModel holds a list of entries, and each entry has an integer
 * id, a name and its own list of StepListModel steps. The classes only hold values, and toString
 * prints the whole nested structure.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;
import java.util.List;

public class StepModel implements Serializable {
    private List<examBeginListModel> examBeginList;

    public List<examBeginListModel> getExamBeginList() {
        return examBeginList;
    }

    public void setExamBeginList(List<examBeginListModel> examBeginList) {
        this.examBeginList = examBeginList;
    }

    /**
     * Non-static inner class, so creating an instance directly needs an enclosing StepModel
     * instance, for example stepModel.new examBeginListModel().
     */
    public class examBeginListModel implements Serializable {
        private int id;
        private String name;
        private List<StepListModel> stepList;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<StepListModel> getStepList() {
            return stepList;
        }

        /**
         * Stores the list reference as passed, so later changes to that list show through
         * getStepList.
         */
        public void setStepList(List<StepListModel> stepListModel) {
            this.stepList = stepListModel;
        }

        @Override
        public String toString() {
            // Prints the step list through its own toString, so each nested StepListModel appears
            // in the output.
            return "examBeginListModel{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", stepList=" + stepList +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "StepModel{" +
                "examBeginList=" + examBeginList +
                '}';
    }
}
