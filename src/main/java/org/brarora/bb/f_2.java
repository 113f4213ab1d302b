/*
 * Converts a list of u_2 elements into v_2 elements, keeping their order. c loops and calls a on
 * each item; a picks the target by runtime type, and an m_2 goes through b, which calls c on its
 * children, so nested groups convert depth first.
 */
package org.brarora.bb;

import java.util.ArrayList;
import java.util.List;

import pe.m_2;
import pe.p_2;
import pe.u_2;

import qe.a0_2;
import qe.q_2;
import qe.v_2;

/**
 * Get instance of pe.u_2 and convert this into v_2
 */
class f_2 {

    public f_2() {
    }

    private v_2 a(u_2 element) {
        if (element instanceof pe.g_2) {
            final pe.g_2 gE = (pe.g_2) element;
            return new a0_2(gE.c());
        } else if (element instanceof p_2) {
            final p_2 pE = (p_2) element;
            return new q_2(pE.a(), pE.b());
        } else if (element instanceof m_2) {
            return b((m_2) element);
        } else {
            // A null element matches no branch and fails here with a NullPointerException from
            // getClass.
            throw new TextProcessorFactoryException("Unknown template element " + element.getClass().getName() + ".");
        }
    }

    /**
     * Convert sub elements of group
     * @param group group
     * @return group of converted elements
     */
    private v_2 b(m_2 group) {
        final qe.g_2 g = new qe.g_2(
            group.c(), c(group.a())
        );

        return g;
    }

    List<v_2> c(List<? extends u_2> elements) {
        final List<v_2> result = new ArrayList<>();
        for (u_2 element : elements) {
            result.add(a(element));
        }
        return result;
    }
}
