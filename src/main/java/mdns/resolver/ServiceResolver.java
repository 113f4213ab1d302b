/*
 * Queries for the instances of one service type with a single PTR question. In the same pass it
 * adds an answer record built from each service type the DNS instance already knows, whatever type
 * is being queried. Neither override reads any state of its own besides _type, and each returns
 * the PvrAction produced by its last add call.
 */
package mdns.resolver;

import mdns.service.ApiService;

import mdns.impl.ApiModule;
import mdns.impl.DividerItemDecoration2;
import mdns.impl.MemberSelectionUseCase;
import mdns.impl.PvrAction;

import java.io.IOException;

import javax.jmdns.impl.constants.DNSConstants;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

/**
 * ServiceResolver queries for the services of one type.
 */
public class ServiceResolver extends BaseResolver {
    private final String _type;

    /**
     * Creates a resolver for the given service type.
     *
     * @param resolver the DNS instance this task runs on.
     * @param type     The service type.
     */
    public ServiceResolver(MemberSelectionUseCase resolver, String type) {
        super(resolver);
        _type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String describe() {
        return "ServiceResolver(" + (this.getDns() != null ? this.getDns().getName() : "") + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PvrAction addResolvedRecords(PvrAction out) throws IOException {
        PvrAction result = out;
        long      now    = System.currentTimeMillis();
        // One record is added per entry in getServiceTypes(), built from the entry's name and
        // alias. With no known types, the loop never runs and out is returned unchanged.
        for (ApiService info : this.getDns().getServiceTypes().values()) {
            result = addAnswer(result, new DividerItemDecoration2.Record(info.getName(), DNSRecordClass.CLASS_IN, false, DNSConstants.b, info.getAlias()), now);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PvrAction addQuestions(PvrAction out) throws IOException {
        // Asks only one class-IN PTR question for _type and does not look at the cache, unlike
        // addResolvedRecords.
        return addQuestion(out, ApiModule.createQuestion(_type, DNSRecordType.TYPE_PTR, DNSRecordClass.CLASS_IN, false));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String describeQuery() {
        return "querying service";
    }
}
